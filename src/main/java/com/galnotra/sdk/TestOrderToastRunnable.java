/*
 * Shows a short Test order! toast using the SDK context; PurchaseResultRunnable posts it to the
 * main looper for test purchases.
 */
package com.galnotra.sdk;

import android.widget.Toast;

class TestOrderToastRunnable implements Runnable {
    final PurchaseResultRunnable parent;

    TestOrderToastRunnable(PurchaseResultRunnable purchaseResultRunnable) {
        this.parent = purchaseResultRunnable;
    }

    @Override // java.lang.Runnable
    public void run() {
        Toast.makeText(SdkRuntime.getInstance().getContext(), "Test order!", Toast.LENGTH_SHORT).show();
    }
}
