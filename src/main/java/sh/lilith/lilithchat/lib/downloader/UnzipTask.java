/*
 * Extracts every entry of the zip at source into the target folder. start posts the whole job as
 * one Runnable to the given Handler, so it runs and calls back on that handler's thread. The
 * Builder fills in the fields of a single task instance. Entries are streamed one after another
 * through copy, with onUnzipProgress after each written file, then onUnzipFinished at the end:
 * true with code 0, or false with code -1 after an IOException.
 */
package sh.lilith.lilithchat.lib.downloader;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder on the handler it is started on, reporting each entry and the
 * end.
 */
public class UnzipTask {

    public interface UnzipListener {
        void onUnzipProgress(double timestamp, String source, String destination);

        void onUnzipFinished(boolean success, String source, String destination, int code, String errMsg);
    }

    public static class Builder {
        /**
         * build returns this same instance, so building twice yields one shared task.
         */
        private final UnzipTask task = new UnzipTask();

        public Builder setSource(String source) {
            task.source = source;
            return this;
        }

        public Builder setTarget(String target) {
            task.target = target;
            return this;
        }

        public Builder setOverwrite(boolean overwrite) {
            task.overwrite = overwrite;
            return this;
        }

        public Builder setListener(UnzipListener listener) {
            task.listener = listener;
            return this;
        }

        public UnzipTask build() {
            return task;
        }
    }

    private String source;
    private String target;
    /**
     * False unless set, in which case existing files are kept.
     */
    private boolean overwrite;
    private UnzipListener listener;

    public void start(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                unzip();
            }
        });
    }

    private void unzip() {
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(source));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    File file = new File(target, entry.getName());
                    if (entry.isDirectory()) {
                        // Directory entries only create folders and produce no progress callback.
                        file.mkdirs();
                        continue;
                    }
                    // Skipped files produce no progress callback.
                    if (file.exists() && !overwrite) {
                        continue;
                    }
                    // Parents are created because a file entry can come before its directory
                    // entry, or without one.
                    file.getParentFile().mkdirs();
                    // copy reads until the ZipInputStream signals the end of the current entry, so
                    // only this entry is written; getNextEntry then moves on.
                    copy(in, file);
                    if (listener != null) {
                        listener.onUnzipProgress(System.currentTimeMillis(), source, file.getPath());
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            if (listener != null) {
                // Files written before the error stay in place.
                listener.onUnzipFinished(false, source, target, -1, e.toString());
            }
            return;
        }
        if (listener != null) {
            listener.onUnzipFinished(true, source, target, 0, null);
        }
    }

    /**
     * Leaves the input open, because the same ZipInputStream must go on to the next entry.
     */
    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
