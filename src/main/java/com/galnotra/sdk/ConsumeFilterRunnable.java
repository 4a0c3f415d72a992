/*
 * Narrows a purchase list down to the SKUs in an owned set, records each kept SKU with the
 * manager, then hands the kept purchases to the manager for one batch consume whose results go to
 * the supplied listener.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConsumeFilterRunnable implements Runnable {
    final IabHelper.ConsumeMultiFinishedListener listener;
    final GooglePayManager manager;
    final Set ownedSkus;
    final List purchases;

    public ConsumeFilterRunnable(GooglePayManager manager, List purchases, Set ownedSkus, IabHelper.ConsumeMultiFinishedListener listener) {
        this.manager = manager;
        this.purchases = purchases;
        this.ownedSkus = ownedSkus;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<Purchase> purchaseList = new ArrayList<>();
        for (Purchase purchase : (List<Purchase>) this.purchases) {
            // Null purchases are dropped and a null ownedSkus keeps nothing, so an empty list is
            // still passed on to consumePurchases.
            if (purchase != null && this.ownedSkus != null && this.ownedSkus.contains(purchase.getSku())) {
                purchaseList.add(purchase);
                this.manager.recordConsumedSku(purchase.getSku());
            }
        }
        this.manager.consumePurchases(purchaseList, this.listener);
    }
}
