/*
 * Cancels the dialog on a button click; cancel() rather than dismiss() means any cancel listener
 * on the dialog, such as PayCancelListener, also fires.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

public class PayDialogClickListener implements DialogInterface.OnClickListener {
    final GooglePayStrategy strategy;

    public PayDialogClickListener(GooglePayStrategy strategy) {
        this.strategy = strategy;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
