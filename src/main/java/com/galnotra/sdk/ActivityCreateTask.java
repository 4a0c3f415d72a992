package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Replays a queued reportOnCreate (the activity's intent) once the remote service is bound.
 */
class ActivityCreateTask implements Runnable {
    final Bundle bundle;
    final LilithSDK sdk;

    ActivityCreateTask(LilithSDK sdk, Bundle bundle) {
        this.sdk = sdk;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        RemoteService service = this.sdk.getRemoteService();
        // If the service is still unbound, the bundle is dropped, not queued again.
        if (service != null) {
            try {
                service.updateBundle(this.bundle);
            } catch (RemoteException e) {
                // A RemoteException is only printed, and the update is not retried.
                e.printStackTrace();
            }
        }
    }
}
