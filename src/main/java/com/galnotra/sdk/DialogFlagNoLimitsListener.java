package com.galnotra.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

/**
 * This does the same as DialogFlagListener. Flag 8 is cleared here, and any other flag set before
 * show is left in place.
 */
final class DialogFlagNoLimitsListener implements DialogInterface.OnShowListener {
    final int flags;
    final DialogInterface.OnShowListener listener;

    DialogFlagNoLimitsListener(int flags, DialogInterface.OnShowListener onShowListener) {
        this.flags = flags;
        this.listener = onShowListener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (dialog instanceof Dialog) {
            Dialog instance = (Dialog) dialog;
            Window window = instance.getWindow();
            if (window != null) {
                Context context = instance.getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        try {
                            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                        } catch (NullPointerException exception) {
                            exception.printStackTrace();
                        }
                    }

                    // This only clears FLAG_NOT_FOCUSABLE, and only when the dialog context is an
                    // Activity.
                    window.clearFlags(8);
                    if (this.flags != 0) {
                        window.addFlags(this.flags);
                    }
                }
            }

            if (this.listener != null) {
                this.listener.onShow(dialog);
            }
        }

    }
}
