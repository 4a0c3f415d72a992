package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Passes the bundle to processBundle on the executor thread.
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
        SdkRuntime.getInstance().getReporterCenter().processBundle(this.bundle);
    }

}
