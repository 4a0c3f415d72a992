/*
 * Replaces the bundle held by the SDK's remote service with the given one; nothing happens when
 * getRemoteService returns null, and a RemoteException from the call is only logged.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

class RemoteBundleSender implements Runnable {
    final Bundle bundle;
    final LilithSDK sdk;

    RemoteBundleSender(LilithSDK sdk, Bundle bundle) {
        this.sdk = sdk;
        this.bundle = bundle;
    }

    @Override // java.lang.Runnable
    public void run() {
        RemoteService service = this.sdk.getRemoteService();
        if (service != null) {
            try {
                service.replaceBundle(this.bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
