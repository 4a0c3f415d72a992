/*
 * Reads a bundle's meta.json into a JSONObject and writes one back as UTF-8 text, and neither
 * direction throws. A read that fails in any way gives null, and a failed write is only printed.
 * readJson opens the file and passes the stream to readJsonStream, which gathers every byte before
 * it parses.
 */
package sh.lilith.lilithchat.react.loader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes a bundle's meta.json.
 */
class MetaFileUtils {

    /**
     * Null when the file is missing or not a JSON object.
     */
    static JSONObject readJson(File file) {
        // A missing file gives null without opening a stream, so callers see an absent file and
        // unreadable meta alike.
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                return readJsonStream(in);
            } finally {
                // Closed in finally so the descriptor is released even when reading throws; an
                // IOException from close also ends in null.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Null when the text is not a JSON object.
     */
    static JSONObject readJsonStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        try {
            // Decoded only after the whole stream is read, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes whole.
            return new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            // A JSON array or bare value makes the JSONObject constructor throw JSONException,
            // which becomes null here.
            return null;
        }
    }

    /**
     * Overwrites the file from its start; an IOException is printed rather than thrown, so the
     * caller gets no sign that the write failed.
     */
    static void writeJson(JSONObject json, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
