package com.galnotra.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK process threads: a shared pool for background work, a work thread that runs its tasks
 * in order (they may block on the network) and a handler on the main thread.
 */
public class ThreadManager {

    private Executor executor;
    private Handler mainHandler;
    private Handler workHandler;

    public void onCreate() {
        executor = Executors.newCachedThreadPool();
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread workThread = new HandlerThread("lilith_sdk_work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * The pool is left running: SdkRuntime builds its components only once, so a runtime started
     * again after destroy keeps using this pool. Its idle threads end after a minute.
     */
    public void onDestroy() {
    }

    public Executor getExecutor() {
        return executor;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }
}
