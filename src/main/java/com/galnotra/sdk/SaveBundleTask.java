package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Saves the bundle through the reporter center on the executor thread.
 */
class SaveBundleTask implements Runnable {

    final Bundle bundle;
    final RemoteServiceProxy owner;

    SaveBundleTask(RemoteServiceProxy remoteServiceProxy, Bundle bundle) {
        super();
        this.owner = remoteServiceProxy;
        this.bundle = bundle;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().saveBundle(this.bundle);
    }

}
