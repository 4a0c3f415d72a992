package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.List;

/**
 * Marks every purchase as consumed successfully without checking consumeResults.
 */
class ConsumeRetryListener implements IabHelper.ConsumeMultiFinishedListener {
    final ConsumeRetryRunnable task;

    ConsumeRetryListener(ConsumeRetryRunnable task) {
        this.task = task;
    }

    @Override // com.galnotra.sdk.IabHelper.ConsumeMultiFinishedListener
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> consumeResults) {
        LogUtils.d("GooglePayManager", "onConsumeMultiFinished, purchase size = " + (purchases != null ? purchases.size() : 0));
        // A null or empty list only logs a size of 0.
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                this.task.owner.manager.onConsumeSuccess(purchase);
            }
        }
    }
}
