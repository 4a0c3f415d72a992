package com.galnotra.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK process threads: a shared pool for background work, a handler on a work thread for
 * requests that run one after another, and a handler on the main thread.
 */
public class ThreadManager {

    /**
     * All three stay null until onCreate, so getters called before it return null.
     */
    private Executor executor;
    private Handler workHandler;
    private Handler mainHandler;

    /**
     * Calling this again makes a new pool and work thread and replaces the old handles.
     */
    public void onCreate() {
        executor = Executors.newCachedThreadPool();
        // There is one looper thread, so work posted to workHandler runs one task at a time in
        // queue order.
        HandlerThread workThread = new HandlerThread("lilith_sdk_work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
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

    public Handler getWorkHandler() {
        return workHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
