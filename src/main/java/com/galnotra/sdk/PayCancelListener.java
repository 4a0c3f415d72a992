/*
 * Reports a failed payment with code -51 whenever the dialog it is set on is cancelled;
 * PayErrorRunnable shows nothing for -51.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

public class PayCancelListener implements DialogInterface.OnCancelListener {
    final GooglePayStrategy strategy;

    public PayCancelListener(GooglePayStrategy strategy) {
        this.strategy = strategy;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        this.strategy.notifyPayResult(false, -51, GooglePayStrategy.getPayParams(this.strategy));
    }
}
