/*
 * Receives the server's reply to a purchase verification and moves the handling to the SDK's work
 * thread through PurchaseResultRunnable, which runs the success or failure runnable and decides
 * whether to consume the purchase.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

import java.util.Map;
import java.util.Set;

public class PurchaseResultCallback extends PurchaseCallback {
    final IabHelper.ConsumeFinishedListener consumeListener;
    final GooglePayStrategy strategy;
    final Runnable onFailure;
    final Runnable onSuccess;

    public PurchaseResultCallback(GooglePayStrategy strategy, Runnable onSuccess, IabHelper.ConsumeFinishedListener consumeFinishedListener, Runnable onFailure) {
        this.strategy = strategy;
        this.onSuccess = onSuccess;
        this.consumeListener = consumeFinishedListener;
        this.onFailure = onFailure;
    }

    @Override // com.galnotra.sdk.PurchaseCallback
    protected void onPurchaseResult(Purchase purchase, Map<String, String> map, Bundle bundle, boolean isSuccess, int rspCode, Set<String> results) {
        // Only the success flag, result set and purchase are passed on; the map, bundle and
        // response code are dropped.
        SdkRuntime.getInstance().getThreadManager().getWorkHandler().post(new PurchaseResultRunnable(this, isSuccess, results, purchase));
    }
}
