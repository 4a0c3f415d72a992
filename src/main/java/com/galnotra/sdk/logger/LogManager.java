/*
 * Queues SDK log events as name/params pairs and hands them, oldest first, to one listener through
 * a single-thread executor. report stamps each event, appends it under the instance lock and calls
 * handOver. setLogProcessListener and onCreate call handOver too, so whichever of them supplies
 * the last missing piece, worker or listener, flushes the backlog. After onDestory both are gone,
 * so new events pile up again until onCreate and setLogProcessListener are called again.
 */
package com.galnotra.sdk.logger;

import android.app.Application;
import android.content.Context;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's own log events (init, begin login, ...). Events reported before onCreate, or before a
 * listener is set, are kept and handed over once both are there. The listener is called on one
 * worker thread, so it may block.
 */
public class LogManager {

    private static final String TAG = "LogManager";

    /**
     * Volatile so the unlocked first check in getInstance never sees a reference to a half-built
     * instance.
     */
    private static volatile LogManager instance;

    /**
     * Guarded by this. Each entry is {eventName, params}, which handOver casts back to String and
     * Map.
     */
    private final LinkedList<Object[]> pending = new LinkedList<Object[]>();
    private LogProcessListener listener;
    private ExecutorService worker;
    private volatile boolean debug;
    private volatile String channelId;
    private volatile String cpIndependentNewLogHost;
    private volatile String overrideLogHost;

    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    private LogManager() {
    }

    public void setCPIndependentNewLogHost(String host) {
        this.cpIndependentNewLogHost = host;
    }

    public void setOverrideLogHost(String host) {
        this.overrideLogHost = host;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Added to every event as "channel_id".
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public synchronized void setLogProcessListener(LogProcessListener listener) {
        this.listener = listener;
        handOver();
    }

    public synchronized void onCreate(Application application) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        handOver();
    }

    public void reportInit() {
        report("init", new HashMap<String, String>());
    }

    public void reportBeginLogin(int loginType, String loginId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_type", String.valueOf(loginType));
        params.put("login_id", loginId);
        report("begin_login", params);
    }

    /**
     * The ad network's id of this device (the Adjust adid).
     */
    public void reportExtraId(Context context, String adid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("adid", adid);
        report("extra_id", params);
    }

    /**
     * Stops the worker and drops the listener and the events not handed over.
     */
    public synchronized void onDestory() {
        if (worker != null) {
            // shutdownNow also discards tasks already handed to the executor but not yet run, so
            // those events are lost along with the pending ones.
            worker.shutdownNow();
            worker = null;
        }
        listener = null;
        pending.clear();
    }

    private void report(String eventName, Map<String, String> params) {
        // Mutates the caller's map, so each report method builds a fresh one. The time is epoch
        // milliseconds.
        params.put("event_time", String.valueOf(System.currentTimeMillis()));
        if (channelId != null) {
            params.put("channel_id", channelId);
        }
        if (debug) {
            LogUtils.d(TAG, eventName + " " + params);
        }
        // Adding and handing over happen under one lock, so the queue order is the report order.
        // The FIFO single-thread executor then keeps that order for the listener.
        synchronized (this) {
            pending.add(new Object[]{eventName, params});
            handOver();
        }
    }

    /**
     * Callers hold the lock. Example: three events are reported before onCreate.
     * setLogProcessListener returns early here because there is no worker yet. Then onCreate
     * submits three tasks in order.
     */
    private void handOver() {
        if (worker == null || listener == null) {
            return;
        }
        // Captured so that tasks already submitted keep calling this listener even if the field
        // later changes.
        final LogProcessListener target = listener;
        while (!pending.isEmpty()) {
            final Object[] event = pending.removeFirst();
            worker.execute(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    // Runs on the worker thread without the LogManager lock, so a slow listener
                    // does not stall report.
                    target.onLogEvent((String) event[0], (Map<String, String>) event[1]);
                }
            });
        }
    }
}
