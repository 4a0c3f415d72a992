package com.galnotra.sdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * Passes the activity's new intent (bundle key "intent") to the reporters on the executor thread.
 */
class ProcessBundleTask implements Runnable {

    final Bundle bundle;
    final RemoteServiceProxy owner;

    ProcessBundleTask(RemoteServiceProxy remoteServiceProxy, Bundle bundle) {
        super();
        this.owner = remoteServiceProxy;
        this.bundle = bundle;
    }

    public void run() {
        Intent intent = this.bundle.getParcelable("intent");
        SdkRuntime.getInstance().getReporterCenter().onNewIntent(null, intent);
    }

}
