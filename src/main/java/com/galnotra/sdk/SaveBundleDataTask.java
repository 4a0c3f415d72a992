package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Passes the bundle to saveBundleData on the executor thread.
 */
class SaveBundleDataTask implements Runnable {

    final Bundle bundle;
    final RemoteServiceProxy owner;

    SaveBundleDataTask(RemoteServiceProxy remoteServiceProxy, Bundle bundle) {
        super();
        this.owner = remoteServiceProxy;
        this.bundle = bundle;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().saveBundleData(this.bundle);
    }

}
