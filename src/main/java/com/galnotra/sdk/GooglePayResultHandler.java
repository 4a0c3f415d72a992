/*
 * Forwards activity results with request code 1000, the code PurchaseLaunchRunnable passes to
 * launchPurchaseFlow, to the strategy's pay manager, and on release removes the strategy's stored
 * result handler from SdkRuntime.
 */
package com.galnotra.sdk;

import android.content.Intent;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

public class GooglePayResultHandler extends ActivityResultHandler {
    final GooglePayStrategy strategy;

    public GooglePayResultHandler(GooglePayStrategy strategy, String uuid) {
        super(uuid);
        this.strategy = strategy;
    }

    @Override
    protected void onActivityResult(int requestCode, int respCode, Intent data) {
        // Other request codes, or no manager, are ignored.
        if (requestCode == 1000 && GooglePayStrategy.getPayManager(this.strategy) != null) {
            GooglePayStrategy.getPayManager(this.strategy).handleActivityResult(requestCode, respCode, data);
        }
    }

    @Override
    protected void onRelease() {
        SdkRuntime.getInstance().removeResultHandler(GooglePayStrategy.getResultHandler(this.strategy));
    }
}
