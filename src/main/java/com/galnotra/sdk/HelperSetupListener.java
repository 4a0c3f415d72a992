/*
 * Finishes the billing helper setup begun by PaySetupRunnable. Under the manager's write lock it
 * marks setup done and drops the helper on failure; then, outside the lock, it restores purchases
 * on success or clears the pending list on failure.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.common.util.LogUtils;

class HelperSetupListener implements IabHelper.SetupFinishedListener {
    final PaySetupRunnable setupTask;

    HelperSetupListener(PaySetupRunnable setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        GooglePayManager.getLock(this.setupTask.manager).writeLock().lock();
        LogUtils.d("GooglePayManager", "write locked...");
        try {
            LogUtils.d("GooglePayManager", "iab helper setup, response = " + (result != null ? result.getResponse() : ""));
            // Setup is marked done on failure too; a null helper is what then tells the failure
            // apart.
            GooglePayManager.setSetupDone(this.setupTask.manager, true);
            if (result == null || !result.isSuccess()) {
                GooglePayManager.setHelper(this.setupTask.manager, null);
            }
        } finally {
            GooglePayManager.getLock(this.setupTask.manager).writeLock().unlock();
            LogUtils.d("GooglePayManager", "write unlocked...");
        }
        // These calls run after unlocking, so restorePurchases and the pending list are not
        // reached while the write lock is held.
        if (result != null && result.isSuccess()) {
            GooglePayManager.restorePurchases(this.setupTask.manager, false);
        } else {
            GooglePayManager.getPendingPurchases(this.setupTask.manager).clear();
        }
    }
}
