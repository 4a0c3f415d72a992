/*
 * Gives RemoteCheckBase a connection check that asks the SDK object's remote service whether it is
 * connected. The answer is false when there is no service yet or the binder call fails.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.RemoteException;

class RemoteCheckTask extends RemoteCheckBase {

    final LilithSDK sdk;

    RemoteCheckTask(LilithSDK lilithSDK, Context context, boolean foreign) {
        super(context, foreign);
        this.sdk = lilithSDK;

    }

    @Override
    protected boolean isRemoteConnected() {
        RemoteService remoteService = this.sdk.getRemoteService();
        if (remoteService != null) {
            try {
                return remoteService.isConnected();
            }
            catch (RemoteException remoteException) {
                remoteException.printStackTrace();
                return false;
            }
        }
        return false;
    }

}
