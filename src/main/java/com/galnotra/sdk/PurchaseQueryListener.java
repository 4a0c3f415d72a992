/*
 * Reports each result of the batch consume started by PurchaseQueryRunnable to the manager as
 * consumed or failed.
 */
package com.galnotra.sdk;

import java.util.List;

class PurchaseQueryListener implements IabHelper.ConsumeMultiFinishedListener {
    final PurchaseQueryRunnable task;

    PurchaseQueryListener(PurchaseQueryRunnable task) {
        this.task = task;
    }

    @Override // com.galnotra.sdk.IabHelper.ConsumeMultiFinishedListener
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> consumeResults) {
        if (consumeResults != null && purchases != null) {
            // Iterates over results and skips any index past the end of purchases, so lists of
            // different lengths are tolerated; for 3 results and 2 purchases, only the first 2 are
            // reported.
            for (int i = 0; i < consumeResults.size(); i++) {
                IabResult result = consumeResults.get(i);
                if (i < purchases.size()) {
                    Purchase purchase = purchases.get(i);
                    if (result.isSuccess()) {
                        this.task.manager.onConsumeSuccess(purchase);
                    } else {
                        this.task.manager.onConsumeFailed(purchase);
                    }
                }
            }
        }
    }
}
