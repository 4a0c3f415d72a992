/*
 * Runs GooglePayManager.consumeSkus for the given product and subscription IDs, with a
 * PurchaseQueryListener that reports each purchase's consume result back to the same manager.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

public class PurchaseQueryRunnable implements Runnable {
    final GooglePayManager manager;
    final String[] productIds;
    final String[] subscriptionIds;

    public PurchaseQueryRunnable(GooglePayManager manager, String[] productIds, String[] subscriptionIds) {
        this.manager = manager;
        this.productIds = productIds;
        this.subscriptionIds = subscriptionIds;
    }

    @Override // java.lang.Runnable
    public void run() {
        GooglePayManager.consumeSkus(this.manager, new PurchaseQueryListener(this), this.productIds, this.subscriptionIds);
    }
}
