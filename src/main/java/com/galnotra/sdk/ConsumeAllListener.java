/*
 * Receives the results of a batch consume started by ConsumeAllRunnable and reports each purchase
 * back to the manager as consumed or failed.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.List;

class ConsumeAllListener implements IabHelper.ConsumeMultiFinishedListener {
    final ConsumeAllRunnable task;

    ConsumeAllListener(ConsumeAllRunnable task) {
        this.task = task;
    }

    @Override
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> consumeResults) {
        LogUtils.d("GooglePayManager", "onConsumeMultiFinished, purchase size = " + (purchases != null ? purchases.size() : 0));
        if (purchases != null && !purchases.isEmpty()) {
            for (int i = 0; i < purchases.size(); i++) {
                // The two lists are matched by index, so consumeResults must hold at least as many
                // entries as purchases; result i belongs to purchase i.
                if (consumeResults.get(i).isSuccess()) {
                    this.task.manager.onConsumeSuccess(purchases.get(i));
                } else {
                    this.task.manager.onConsumeFailed(purchases.get(i));
                }
            }
        }
    }
}
