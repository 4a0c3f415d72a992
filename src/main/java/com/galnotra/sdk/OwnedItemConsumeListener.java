/*
 * Handles the consume of an already-owned item: on failure it reports -43 when the response is 7
 * again and -1 otherwise, and on success it tells the pay manager and relaunches the purchase with
 * a hash of the current user's account.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

class OwnedItemConsumeListener implements IabHelper.ConsumeFinishedListener {
    final IabPurchaseListener listener;
    final User user;

    OwnedItemConsumeListener(IabPurchaseListener listener, User user) {
        this.listener = listener;
        this.user = user;
    }

    @Override // com.galnotra.sdk.IabHelper.ConsumeFinishedListener
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // With no user the purchase is launched with an empty string in place of an account hash.
        String signature = "";
        if (result == null || !result.isSuccess()) {
            this.listener.strategy.notifyPayResult(false, result != null && result.getResponse() == 7 ? -43 : -1, GooglePayStrategy.getPayParams(this.listener.strategy));
            return;
        }
        if (GooglePayStrategy.getPayManager(this.listener.strategy) != null) {
            GooglePayStrategy.getPayManager(this.listener.strategy).onConsumeSuccess(purchase);
        }
        if (this.user != null) {
            signature = GooglePayStrategy.accountHash(this.listener.strategy, this.user);
        }
        GooglePayStrategy.launchPurchase(this.listener.strategy, signature);
    }
}
