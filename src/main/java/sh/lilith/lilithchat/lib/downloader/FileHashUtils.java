/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks and returns it as 32
 * lowercase hex characters, or null when opening, reading or getting the algorithm fails.
 */
package sh.lilith.lilithchat.lib.downloader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file, as lower-case hex.
 */
public class FileHashUtils {

    /**
     * Returns null when the file can't be read.
     */
    public static String getFileHash(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits and prints negative bytes as unsigned, so 0x0a
                // becomes "0a" and -1 becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // Callers that compare the result with equalsIgnoreCase see a null as no match.
            return null;
        } finally {
            if (in != null) {
                try {
                    // The finally block closes the stream on both the return and the null path.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
