package com.galnotra.sdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * Passes the created activity's intent (bundle key "intent") to the reporters on the executor
 * thread. The SDK process has no Activity, so the intent goes through onNewIntent.
 */
class HandleBundleTask implements Runnable {

    final Bundle bundle;
    final RemoteServiceProxy owner;

    HandleBundleTask(RemoteServiceProxy remoteServiceProxy, Bundle bundle) {
        super();
        this.owner = remoteServiceProxy;
        this.bundle = bundle;
    }

    public void run() {
        Intent intent = this.bundle.getParcelable("intent");
        SdkRuntime.getInstance().getReporterCenter().onNewIntent(null, intent);
    }

}
