/*
 * Rebuilds the manager's pending purchase list from a fresh inventory query and, when refresh is
 * set, processes it straight away.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

import java.util.List;
import java.util.Set;

public class PurchaseRestoreRunnable implements Runnable {
    final GooglePayManager manager;
    final boolean refresh;

    public PurchaseRestoreRunnable(GooglePayManager manager, boolean refresh) {
        this.manager = manager;
        this.refresh = refresh;
    }

    @Override // java.lang.Runnable
    public void run() {
        Inventory inventory;
        // Cleared first, so a failed or empty query leaves no pending purchases behind.
        GooglePayManager.getPendingPurchases(this.manager).clear();
        try {
            inventory = this.manager.queryInventory(false, null);
        } catch (Exception e) {
            e.printStackTrace();
            inventory = null;
        }
        if (inventory == null) {
            return;
        }
        List<Purchase> purchaseList = inventory.getAllPurchases();
        if (purchaseList == null || purchaseList.isEmpty()) {
            return;
        }
        Set<String> skippedSkus = GooglePayManager.getSkippedSkus();
        boolean skipDisabled = GooglePayManager.isSkipDisabled();
        for (Purchase inventoryPurchase : purchaseList) {
            if (inventoryPurchase != null) {
                // Only a purchase that is both skippable and in the skipped set can be dropped.
                // For example, with skipping enabled and SKU a in the set, a skippable purchase of
                // a is dropped but a non-skippable purchase of a is kept.
                if (GooglePayManager.isSkippable(inventoryPurchase)) {
                    // listed SKUs are left out unless skipping is disabled
                    if (!skipDisabled && skippedSkus.contains(inventoryPurchase.getSku())) {
                        continue;
                    }
                    this.manager.addPendingPurchase(inventoryPurchase);
                } else {
                    this.manager.addPendingPurchase(inventoryPurchase);
                }
            }
        }
        if (this.refresh) {
            this.manager.processPendingPurchases();
        }
    }
}
