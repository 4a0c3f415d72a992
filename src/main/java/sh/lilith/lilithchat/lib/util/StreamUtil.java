package sh.lilith.lilithchat.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    /**
     * Copies until the input ends; a read or write error stops the copy and is only logged, so the
     * output then holds what was copied so far. Neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
