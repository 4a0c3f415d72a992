/*
 * Creates and starts a new billing helper under the manager's write lock, clearing the setup-done
 * flag first; HelperSetupListener sets it again when setup finishes.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.common.util.LogUtils;

public class PaySetupRunnable implements Runnable {
    final GooglePayManager manager;

    public PaySetupRunnable(GooglePayManager manager) {
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public void run() {
        GooglePayManager.getLock(this.manager).writeLock().lock();
        LogUtils.d("GooglePayManager", "write locked...");
        try {
            GooglePayManager.setSetupDone(this.manager, false);
            GooglePayManager.setHelper(this.manager, new IabHelper(SdkRuntime.getInstance().getContext(), false));
            GooglePayManager.getHelper(this.manager).enableDebugLogging(true, "GooglePayManager");
            GooglePayManager.getHelper(this.manager).startSetup(new HelperSetupListener(this));
        } catch (Exception e) {
            LogUtils.w("GooglePayManager", "warning:", e);
            GooglePayManager.setSetupDone(this.manager, true);
            GooglePayManager.setHelper(this.manager, null);
        } finally {
            // Unlocking in finally keeps the write lock from staying held when any step throws.
            GooglePayManager.getLock(this.manager).writeLock().unlock();
            LogUtils.d("GooglePayManager", "write unlocked...");
        }
    }
}
