/*
 * Runs JS bundle update checks on a private HandlerThread and decides when the current network
 * allows them. schedule posts a first attempt that accepts network type 1 or 2. An attempt that
 * finds neither allowed type stores its params in pending, and a connectivity broadcast, received
 * between register and unregister, replays them accepting only type 2. A failed check is retried
 * after 20 seconds unless it is a ResultException, and a successful one unregisters the receiver.
 */
package sh.lilith.lilithchat.react.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.activeandroid.util.Log;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

import sh.lilith.lilithchat.lib.downloader.Downloader;
import sh.lilith.lilithchat.lib.downloader.NetworkTypeUtils;
import sh.lilith.lilithchat.lib.network.NetworkUtils;

class JsBundleUpdateScheduler {

    private final HandlerThread thread;
    private final Handler handler;
    private final Queue<JSONObject> pending;

    /**
     * volatile so that a context replaced by setContext is seen by the handler thread when it runs
     * an attempt.
     */
    private volatile WeakReference<Context> contextRef;
    /**
     * Read and written only inside the synchronized register and unregister, so the receiver is
     * never registered twice.
     */
    private boolean registered;
    private final BroadcastReceiver connectivityReceiver;

    JsBundleUpdateScheduler(Context context) {
        contextRef = new WeakReference<>(context);
        thread = new HandlerThread("JsBundleUpdateScheduler");
        thread.start();
        handler = new Handler(thread.getLooper());
        pending = new ConcurrentLinkedQueue<>();
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                flushPending();
            }
        };
        registered = false;

        Downloader.getInstance().init(context);
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    synchronized void register() {
        Context context = getContext();
        if (context == null || registered) {
            return;
        }
        registered = true;
        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void unregister() {
        Context context = getContext();
        if (context == null || !registered) {
            return;
        }
        registered = false;
        try {
            context.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void schedule(final JSONObject params) {
        postUpdate(params, 0L, true);
    }

    /**
     * Drains the queue only when NetworkUtils reports a connection; otherwise items wait for the
     * next broadcast. Replays use allowMobile false, so on type 1 they go straight back into
     * pending.
     */
    private void flushPending() {
        if (NetworkUtils.isNetworkAvailable()) {
            JSONObject params;
            while ((params = pending.poll()) != null) {
                postUpdate(params, 0L, false);
            }
        }
    }

    private void postUpdate(final JSONObject params, long delay, final boolean allowMobile) {
        if (params == null) {
            return;
        }
        Runnable action = new Runnable() {
            @Override
            public void run() {
                int state = NetworkTypeUtils.getNetworkType(getContext());
                // Type 2 always proceeds; type 1 proceeds only for the first attempt from
                // schedule. Any other type parks the params until connectivity changes.
                if (state == 2 || (state == 1 && allowMobile)) {
                    new JSBundleUpdater(getContext(), params, new JSBundleUpdater.JSBundleUpdaterListener() {

                        @Override
                        public void onComplete(boolean success, Exception error) {
                            if (success) {
                                unregister();
                            } else {
                                if (error != null) {
                                    Log.e("JsBundleUpdateScheduler", "update failed", error);
                                }
                                // Every other failure, including network errors and download
                                // errors, posts another attempt 20 000 ms later, and the number of
                                // attempts has no cap.
                                if (!(error instanceof JSBundleUpdater.ResultException)) {
                                    postUpdate(params, 20 * 1000L, false);
                                }
                            }
                        }

                    }).requestUpdate();
                } else {
                    pending.offer(params);
                }
            }
        };
        if (delay <= 0L) {
            handler.post(action);
        } else {
            handler.postDelayed(action, delay);
        }
    }

}
