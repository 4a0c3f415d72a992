package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Passes the resumed activity's bundle to the reporters (onResume) on the executor thread.
 */
class ResumeReportersTask implements Runnable {

    final Bundle bundle;
    final RemoteServiceProxy owner;

    ResumeReportersTask(RemoteServiceProxy remoteServiceProxy, Bundle bundle) {
        super();
        this.owner = remoteServiceProxy;
        this.bundle = bundle;
    }

    public void run() {
        // The bundle is the caller's object, not a copy. Changes made after the task was posted
        // show up here.
        SdkRuntime.getInstance().getReporterCenter().onResume(this.bundle);
    }

}
