/*
 * Runs each queued download on one background thread, so tasks are fetched in the order enqueue
 * receives them and never two at once. download streams the HTTP body of the task's URL into a
 * sibling file named after the target plus ".part", and reports to the task's listener a start,
 * progress, and then a success or a failure through fail. After the body is written, the optional
 * MD5 is checked with FileHashUtils. Only after that is an existing target deleted and the part
 * file renamed to the target.
 */
package sh.lilith.lilithchat.lib.downloader;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import sh.lilith.lilithchat.lib.net.HttpClientProvider;

/**
 * Fetches download tasks one after another on its own thread, through the shared HTTP client.
 * A file is written under a temporary name and takes its target name only once complete and,
 * when the task has an MD5, once it matches.
 */
public class Downloader {

    /**
     * One process-wide instance, so the single executor below serialises every enqueued task.
     */
    private static final Downloader instance = new Downloader();

    /**
     * A single worker thread, so downloads run one after another in enqueue order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Downloader getInstance() {
        return instance;
    }

    /**
     * Nothing to set up: each task names the file it writes.
     */
    public void init(Context context) {
    }

    public void enqueue(final DownloadTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, so every listener callback comes from that thread,
                // not from the caller's.
                download(task);
            }
        });
    }

    private void download(DownloadTask task) {
        DownloadTask.Listener listener = task.listener;
        File target = new File(task.dir, task.fileName);
        File part = new File(task.dir, task.fileName + ".part");
        if (listener != null) {
            listener.onDownloadStart("GET", task.url, task.tag, System.currentTimeMillis());
        }
        // The start callback has already fired, so a refused task still reports start then fail,
        // with code 0 because no request was made.
        if (target.exists() && !task.config.overwrite) {
            fail(task, 0, "file exists: " + target.getPath());
            return;
        }
        // Stays 0 until a response arrives, so an IOException raised before then is reported with
        // code 0.
        int code = 0;
        try {
            Response response = HttpClientProvider.get().newCall(new Request.Builder().url(task.url).build()).execute();
            code = response.code();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                response.close();
                fail(task, code, "download failed");
                return;
            }
            // contentLength is -1 when the length is unknown, and the total > 0 guard then skips
            // progress and avoids dividing by zero; with 4096 of 16384 bytes written the fraction
            // sent is 0.25.
            long total = body.contentLength();
            long written = 0;
            InputStream in = body.byteStream();
            // Truncates any leftover .part file from an earlier attempt.
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (listener != null && total > 0) {
                        listener.onDownloadProgress("GET", task.url, task.tag, System.currentTimeMillis(), (double) written / total);
                    }
                }
            } finally {
                out.close();
                response.close();
            }
            // The comparison ignores case; a null hash from an unreadable file never equals the
            // expected value, so it counts as a mismatch.
            if (task.md5 != null && !task.md5.equalsIgnoreCase(FileHashUtils.getFileHash(part.getPath()))) {
                part.delete();
                fail(task, code, "md5 mismatch");
                return;
            }
            // If an existing target cannot be deleted, the rename is not attempted and the task
            // fails.
            if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
                fail(task, code, "cannot write " + target.getPath());
                return;
            }
            if (listener != null) {
                Bundle result = new Bundle();
                result.putInt("statusCode", code);
                result.putLong("bytesWritten", written);
                // Success reports the local target path where other callbacks pass the URL.
                listener.onDownloadSuccess("GET", target.getPath(), task.tag, result);
            }
        } catch (IOException e) {
            // Drops partial data so the next attempt starts from an empty part file.
            part.delete();
            fail(task, code, e.toString());
        }
    }

    /**
     * Every failure path goes through here; a task without a listener fails silently.
     */
    private void fail(DownloadTask task, int code, String message) {
        if (task.listener != null) {
            task.listener.onDownloadFail("GET", task.url, task.tag, System.currentTimeMillis(), code, message);
        }
    }
}
