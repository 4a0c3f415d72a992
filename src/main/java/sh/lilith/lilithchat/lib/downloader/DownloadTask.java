/*
 * Holds the parameters of one download, put together through Builder: the url, an optional MD5,
 * the target directory and file name, a Config with the overwrite flag, and a Listener for start,
 * progress, success and failure. Each instance takes a distinct tag from a shared counter when it
 * is created, and every listener callback carries that tag so callers can tell tasks apart.
 */
package sh.lilith.lilithchat.lib.downloader;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One file to fetch into a target folder, checked against its MD5 when one is given.
 */
public class DownloadTask {

    public interface Listener {
        void onDownloadStart(String method, String url, long tag, double timestamp);

        void onDownloadProgress(String method, String url, long tag, double timestamp, double progress);

        void onDownloadSuccess(String method, String path, long tag, Bundle response);

        void onDownloadFail(String method, String url, long tag, double timestamp, int responseCode, String errorMessage);
    }

    public static class Config {
        boolean overwrite;

        public void setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
        }
    }

    public static class Builder {
        /**
         * Each Builder wraps one task, and build returns that same instance. Calling a setter
         * after build changes the task already returned.
         */
        private final DownloadTask task = new DownloadTask();

        public Builder setUrl(String url) {
            task.url = url;
            return this;
        }

        public Builder setMd5(String md5) {
            task.md5 = md5;
            return this;
        }

        public Builder setTarget(String dir, String fileName) {
            task.dir = dir;
            task.fileName = fileName;
            return this;
        }

        public Builder setConfig(Config config) {
            task.config = config;
            return this;
        }

        public Builder setListener(Listener listener) {
            task.listener = listener;
            return this;
        }

        public DownloadTask build() {
            return task;
        }
    }

    /**
     * Atomic, so tasks created on different threads never get the same tag; the first tag is 1.
     */
    private static final AtomicLong TAGS = new AtomicLong();

    final long tag = TAGS.incrementAndGet();
    String url;
    String md5;
    String dir;
    String fileName;
    /**
     * Defaults to a fresh Config with overwrite false, so calling setConfig is optional.
     */
    Config config = new Config();
    Listener listener;
}
