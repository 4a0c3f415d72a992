/*
 * Passes a state Bundle to the remote service held by the connection's caller. If no service is
 * available the call is skipped, and a RemoteException is printed rather than thrown.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

class RemoteServiceRunnable implements Runnable {
    final RemoteServiceConnection service;
    final Bundle data;

    RemoteServiceRunnable(RemoteServiceConnection connection, Bundle bundle) {
        service = connection;
        data = bundle;
    }

    public void run() {
        RemoteService remoteService = service.remoteCaller.getRemoteService();
        if(remoteService != null)
            try {
                remoteService.setState(data);
            }
            catch(RemoteException remoteexception) {
                remoteexception.printStackTrace();
            }
    }
}
