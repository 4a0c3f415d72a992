package com.galnotra.sdk;

import android.app.Activity;
import android.widget.Toast;

/**
 * The generic error display for result codes that the caller does not handle itself: a toast
 * with the code.
 */
public final class ErrorDispatcher {

    private ErrorDispatcher() {
    }

    public static void showError(Activity activity, int code) {
        ToastBuilder.make(activity, activity.getString(R.string.lilith_sdk_common_error, code), Toast.LENGTH_SHORT).show();
    }
}
