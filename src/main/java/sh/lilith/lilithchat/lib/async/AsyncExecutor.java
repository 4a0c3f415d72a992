/*
 * Hands all of the chat's background work to one shared worker thread, so tasks never overlap.
 */
package sh.lilith.lilithchat.lib.async;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the chat's background work on one worker thread, in the order it is handed in.
 */
public class AsyncExecutor {

    /**
     * A pool of one keeps tasks sequential. The daemon flag means pending work never keeps the
     * process's JVM alive.
     */
    private static final ScheduledExecutorService EXECUTOR = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LilithChatAsync");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runDelayed(long delayMillis, Runnable runnable) {
        // Delayed tasks run on the same thread, so a long immediate task also holds them back.
        EXECUTOR.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
