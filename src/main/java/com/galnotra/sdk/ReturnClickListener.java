package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.abroad.activity.ProtocolActivity;

/**
 * "Return" on the agreement's exit dialog: the dialog closes and the agreement stays open.
 */
public final class ReturnClickListener implements DialogInterface.OnClickListener {
    final ProtocolActivity activity;

    public ReturnClickListener(ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the dialog is dismissed. The activity is not finished, so the agreement screen
        // stays up.
        dialog.dismiss();
    }
}
