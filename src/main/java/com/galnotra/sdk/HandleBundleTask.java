package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Passes the bundle to handleBundle on the executor thread.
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
        SdkRuntime.getInstance().getReporterCenter().handleBundle(this.bundle);
    }

}
