package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Passes the paused activity's bundle to the reporters (onPause) on the executor thread.
 */
class PauseReportersTask implements Runnable {

    final Bundle bundle;
    final RemoteServiceProxy owner;

    PauseReportersTask(RemoteServiceProxy remoteServiceProxy, Bundle bundle) {
        super();
        this.owner = remoteServiceProxy;
        this.bundle = bundle;
    }

    public void run() {
        // The reporters come from the SdkRuntime singleton, not from the proxy this task holds.
        SdkRuntime.getInstance().getReporterCenter().onPause(this.bundle);
    }

}
