package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

/**
 * Consumes every owned purchase of a delivered sku and reports each one's result.
 */
public class ConsumeAllRunnable implements Runnable {
    final GooglePayManager manager;

    public ConsumeAllRunnable(GooglePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        GooglePayManager.consumeAll(this.manager, new ConsumeAllListener(this));
    }
}
