package com.galnotra.sdk.logalihelper.helper;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 */
public class ThreadPoolExecutorHelper {
    private static ThreadPoolExecutorHelper sInstance;
    private HandlerThread mBackUpThread;
    private ThreadPoolExecutor mShortTaskExecutor;
    private ThreadPoolExecutor mLongTaskExecutor;
    private volatile boolean bDestroyed = false;

    private static final int BACKUP_THREAD = 0;//备份线程
    private static final Map<Integer, String> THREAD_MAP = new HashMap<>();

    public static ThreadPoolExecutorHelper getInstance() {
        if (null == sInstance) {
            synchronized (ThreadPoolExecutorHelper.class) {
                if (null == sInstance) {
                    sInstance = new ThreadPoolExecutorHelper();
                }
            }
        }
        return sInstance;
    }

    static {
        THREAD_MAP.put(BACKUP_THREAD, "logger_backup");
    }

    /**
     * SynchronousQueue holds no tasks, so a task is rejected whenever every thread is busy.
     * Rejected tasks are posted to the backup HandlerThread instead. After onDestroy they are
     * dropped.
     */
    private class LocalRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            if (!bDestroyed) {
                Handler handler = getBackupThreadHandler();
                if (handler != null) {
                    handler.post(runnable);
                }
            }
        }
    }
    /**
     * Only clears the flag. The getters build new executors and a new backup thread in place of
     * those that onDestroy shut down.
     */
    public void onCreate() {
        bDestroyed = false;
    }

    /**
     * shutdown lets running tasks finish. Later submissions to these executors are rejected and,
     * with the flag set, dropped. The fields are cleared, so the getters build new ones.
     */
    public synchronized void onDestroy() {
        bDestroyed = true;
        if (null != mShortTaskExecutor) {
            mShortTaskExecutor.shutdown();
            mShortTaskExecutor = null;
        }
        if (null != mLongTaskExecutor) {
            mLongTaskExecutor.shutdown();
            mLongTaskExecutor = null;
        }
        if (null != mBackUpThread) {
            mBackUpThread.quit();
            mBackUpThread = null;
        }
    }

    private Handler getBackupThreadHandler() {
        synchronized (this) {
            if (null == mBackUpThread) {
                mBackUpThread = new HandlerThread(THREAD_MAP.get(BACKUP_THREAD));
                mBackUpThread.start();
            }
            // A new Handler is built on each call, and all of them are bound to the same looper.
            // It is built under the lock, as onDestroy clears the field.
            return new Handler(mBackUpThread.getLooper());
        }
    }

    /**
     * Executor with a fixed pool of three threads.
     */
    public ThreadPoolExecutor getShortTaskExecutor() {
        synchronized (this) {
            if (null == mShortTaskExecutor) {
                // Core size equals max size, so three threads stay alive. A fourth concurrent task
                // goes to the rejection handler.
                mShortTaskExecutor = new ThreadPoolExecutor(
                        3,
                        3,
                        60L,
                        TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new LocalRejectedExecutionHandler());
            }
            return mShortTaskExecutor;
        }
    }

    /**
     * Executor with up to two threads; idle threads are released after 60 seconds.
     */
    public ThreadPoolExecutor getLongTaskExecutor() {
        synchronized (this) {
            if (null == mLongTaskExecutor) {
                // There are no core threads, so idle threads end after 60 seconds. A third
                // concurrent task is handed to the backup thread.
                mLongTaskExecutor = new ThreadPoolExecutor(
                        0,
                        2,
                        60L,
                        TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new LocalRejectedExecutionHandler());
            }
            return mLongTaskExecutor;
        }
    }

}
