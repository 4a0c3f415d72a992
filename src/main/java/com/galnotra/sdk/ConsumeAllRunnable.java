package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

/**
 * Consumes every owned purchase and reports each one as consumed.
 */
public class ConsumeAllRunnable implements Runnable {
    final GooglePayManager manager;

    public ConsumeAllRunnable(GooglePayManager manager) {
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public void run() {
        GooglePayManager.consumeAll(this.manager, new ConsumeAllListener(this));
    }
}
