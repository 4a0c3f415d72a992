/*
 * Bridges Android's bind callbacks to LilithSDK. On connect it wraps the binder as a
 * RemoteService, stores it on the SDK and then asks the SDK to replay its queued calls. On
 * disconnect it clears that field.
 */
package com.galnotra.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galnotra.sdk.common.util.LogUtils;

/**
 * Connection to SDKRemoteService: hands the binder to LilithSDK and replays the calls queued
 * while it was unbound.
 */
class RemoteServiceConnection implements ServiceConnection {
    private static final String TAG = "RemoteServiceConnection";

    final LilithSDK remoteCaller;

    RemoteServiceConnection(LilithSDK sdk) {
        this.remoteCaller = sdk;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.d(TAG, "connected: " + name);
        remoteCaller.remoteService = RemoteService.Stub.asInterface(service);
        // Comes after the field is set, so the replayed calls find the service.
        remoteCaller.flushPendingCalls();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtils.d(TAG, "disconnected: " + name);
        // Cleared so that the SDK sees no bound service until the next connect.
        remoteCaller.remoteService = null;
    }
}
