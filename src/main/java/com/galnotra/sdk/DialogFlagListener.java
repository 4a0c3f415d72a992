/*
 * Wraps another OnShowListener for dialogs prepared by ValidatorUtils. When the dialog appears and
 * its context is an Activity, it copies the activity's system UI visibility onto the dialog's
 * decor view, clears the FLAG_NOT_FOCUSABLE added before showing, and adds the extra flags, then
 * calls the wrapped listener.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

final class DialogFlagListener implements DialogInterface.OnShowListener {
    /**
     * Extra window flags added after show; 0 adds none.
     */
    final int flags;
    final DialogInterface.OnShowListener listener;

    DialogFlagListener(int flags, DialogInterface.OnShowListener onShowListener) {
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
                    // The visibility copy is skipped for a finishing activity, but the flag
                    // changes below still run.
                    if (!activity.isFinishing()) {
                        try {
                            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                        } catch (NullPointerException exception) {
                            exception.printStackTrace();
                        }
                    }

                    // Runs only when the window exists and the context is an Activity; otherwise
                    // the flag set before showing stays.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    if (this.flags != 0) {
                        window.addFlags(this.flags);
                    }
                }
            }

            // Called for any Dialog even if the window steps were skipped, but never for a
            // DialogInterface that is not a Dialog.
            if (this.listener != null) {
                this.listener.onShow(dialog);
            }
        }

    }
}
