/*
 * Reports -43 for the already-owned item path (response 7); IabPurchaseListener runs it when
 * consumeOwnedItem returns false and also hands it to that call. The log line names the pay type
 * only when one is set.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;
import com.galnotra.sdk.common.util.LogUtils;

class OwnedItemConsumeFailRunnable implements Runnable {
    final IabPurchaseListener listener;

    OwnedItemConsumeFailRunnable(IabPurchaseListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.listener.strategy.getType() != null) {
            LogUtils.re(this.listener.strategy.getType().name(), "Pay failed, errCode = 7");
        }
        this.listener.strategy.notifyPayResult(false, -43, GooglePayStrategy.getPayParams(this.listener.strategy));
    }
}
