/*
 * Reports a failed payment with code -1 to the strategy; IabPurchaseListener passes it to
 * verifyPurchase as the failure callback.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

class PurchaseFailRunnable implements Runnable {
    final IabPurchaseListener listener;
    final User user;

    PurchaseFailRunnable(IabPurchaseListener listener, User user) {
        this.listener = listener;
        this.user = user;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reading the user's fields is wrapped so that an exception there is only logged and -1 is
        // still reported.
        try {
            if (this.user != null) {
                String uid = this.user.getAppUid() + "";
                this.user.getAppToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.listener.strategy.notifyPayResult(false, -1, GooglePayStrategy.getPayParams(this.listener.strategy));
    }
}
