/*
 * Acts on the server's verdict for one purchase on the work thread. On success it runs onSuccess
 * and then either consumes the purchase, when its SKU is in the returned set, or tells the consume
 * listener the item is already owned and queues it as pending. On failure it runs onFailure.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

import java.util.Set;

class PurchaseResultRunnable implements Runnable {
    final PurchaseResultCallback owner;
    final Purchase purchase;
    final Set ownedSet;
    final boolean success;

    PurchaseResultRunnable(PurchaseResultCallback owner, boolean isSuccess, Set set, Purchase purchase) {
        this.owner = owner;
        this.success = isSuccess;
        this.ownedSet = set;
        this.purchase = purchase;
    }

    @Override // java.lang.Runnable
    public void run() {
        User user = null;
        if (this.success) {
            if (this.owner.onSuccess != null) {
                this.owner.onSuccess.run();
            }
            // Consuming needs a pay manager, a non-null set and purchase, and the SKU in the set;
            // if any check fails the owned path below is taken.
            if (GooglePayStrategy.getPayManager(this.owner.strategy) != null && this.ownedSet != null && this.purchase != null && this.ownedSet.contains(this.purchase.getSku())) {
                if (this.purchase.isTestOrder()) {
                    // The test-order toast is posted to the main looper because
                    // PurchaseResultCallback runs this on the work thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new TestOrderToastRunnable(this));
                }
                GooglePayStrategy.getPayManager(this.owner.strategy).consumeAsync(this.purchase, this.owner.consumeListener);
                GooglePayStrategy.getPayManager(this.owner.strategy).recordConsumedSku(this.purchase.getSku());
                return;
            }
            if (this.owner.consumeListener != null) {
                // A listener that maps response 7 to -43, as OwnedItemConsumeListener does,
                // reports -43 here.
                this.owner.consumeListener.onConsumeFinished(this.purchase, new IabResult(7, "item already owned"));
            }
            if (GooglePayStrategy.getPayManager(this.owner.strategy) != null) {
                GooglePayStrategy.getPayManager(this.owner.strategy).addPendingPurchase(this.purchase);
                GooglePayStrategy.getPayManager(this.owner.strategy).processPendingPurchases();
                return;
            }
            return;
        }
        try {
            user = ((LoginSession) SdkRuntime.getInstance().getManager(0)).getUser();
            if (user != null) {
                String uid = user.getAppUid() + "";
                user.getAppToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.owner.onFailure != null) {
            this.owner.onFailure.run();
        }
    }
}
