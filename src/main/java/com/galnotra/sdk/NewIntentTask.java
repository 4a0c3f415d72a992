/*
 * Hands a saved intent Bundle to the remote service through mergeBundle.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Replays a queued reportOnNewIntent once the remote service is bound.
 */
class NewIntentTask implements Runnable {
    final Bundle bundle;
    final LilithSDK sdk;

    NewIntentTask(LilithSDK sdk, Bundle bundle) {
        this.sdk = sdk;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // The service is looked up when the task runs; if it is still null, the bundle is dropped.
        RemoteService service = this.sdk.getRemoteService();
        if (service != null) {
            try {
                service.mergeBundle(this.bundle);
            } catch (RemoteException e) {
                // A failed remote call is only printed, and the bundle is not queued again.
                e.printStackTrace();
            }
        }
    }
}
