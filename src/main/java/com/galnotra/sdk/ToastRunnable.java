/*
 * Runnable that shows a message as a long toast built by ToastBuilder; showToastForCode posts it
 * to the main looper.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Context context;
    final String message;

    ToastRunnable(Context context, String msg) {
        this.context = context;
        this.message = msg;
    }

    @Override
    public void run() {
        ToastBuilder.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
    }
}
