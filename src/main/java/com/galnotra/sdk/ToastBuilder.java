/*
 * Wraps one Toast built by Toast.makeText from a text or a string resource, and shows it on
 * request.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the SDK's toasts. Like Toast, it must be used on a looper thread.
 */
public final class ToastBuilder {

    private final Toast toast;

    private ToastBuilder(Toast toast) {
        this.toast = toast;
    }

    public static ToastBuilder make(Context context, CharSequence text, int duration) {
        return new ToastBuilder(Toast.makeText(context, text, duration));
    }

    /**
     * The text is looked up from the resource id through the context when the toast is made.
     */
    public static ToastBuilder make(Context context, int resId, int duration) {
        return new ToastBuilder(Toast.makeText(context, resId, duration));
    }

    public static ToastBuilder makeText(Context context, String text, int duration) {
        return make(context, text, duration);
    }

    /**
     * Each call shows the same wrapped Toast again; nothing here cancels an earlier one.
     */
    public void show() {
        toast.show();
    }
}
