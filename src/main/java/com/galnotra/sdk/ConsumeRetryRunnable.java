package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

/**
 * Retries consuming all purchases through the wrapper's manager.
 */
public class ConsumeRetryRunnable implements Runnable {
    final GooglePayManager.ManagerWrapper owner;

    public ConsumeRetryRunnable(GooglePayManager.ManagerWrapper managerWrapper) {
        this.owner = managerWrapper;
    }

    @Override // java.lang.Runnable
    public void run() {
        GooglePayManager.consumeAll(this.owner.manager, new ConsumeRetryListener(this));
    }
}
