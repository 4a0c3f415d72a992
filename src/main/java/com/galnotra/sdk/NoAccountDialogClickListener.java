/*
 * Confirm-button listener of the no-account dialog that only dismisses the dialog, ignoring a null
 * one and the button index.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

class NoAccountDialogClickListener implements DialogInterface.OnClickListener {
    final NoAccountDialogRunnable owner;

    public void onClick(DialogInterface dialog, int which) {
        if(dialog != null)
            dialog.dismiss();
    }

    NoAccountDialogClickListener(NoAccountDialogRunnable runnable) {
        owner = runnable;
    }
}
