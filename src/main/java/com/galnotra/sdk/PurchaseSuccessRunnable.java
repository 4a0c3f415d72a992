/*
 * Reports a successful payment with code 0 to the strategy; IabPurchaseListener passes it to
 * verifyPurchase as the success callback.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

class PurchaseSuccessRunnable implements Runnable {
    final IabPurchaseListener listener;

    PurchaseSuccessRunnable(IabPurchaseListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.listener.strategy.notifyPayResult(true, 0, GooglePayStrategy.getPayParams(this.listener.strategy));
    }
}
