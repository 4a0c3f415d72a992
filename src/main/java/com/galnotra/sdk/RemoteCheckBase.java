/*
 * Subclasses supply isRemoteConnected. execute runs that check once on a new thread, then posts
 * the answer to the main looper, where a short toast reports it.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Network check started by a key sequence: asks isRemoteConnected off the main thread and shows
 * the answer.
 */
abstract class RemoteCheckBase {

    final Context context;
    final boolean foreign;

    RemoteCheckBase(Context context, boolean foreign) {
        this.context = context;
        this.foreign = foreign;
    }

    protected abstract boolean isRemoteConnected();

    public void execute() {
        // The Handler is built on the caller's thread but tied to the main looper, so the toast
        // always shows on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // Runs on the new thread, so the subclass check never runs on the caller's thread.
                final boolean connected = isRemoteConnected();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, connected ? "Network connected" : "Network not connected",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }
}
