/*
 * Queued on the executor by RemoteServiceProxy.release, so the reports run after that binder call
 * returns; type 1 is reported before type 14.
 */
package com.galnotra.sdk;

/**
 * Reports a failed payment to reporter types 1 and 14.
 */
class ReportPayFailedTask implements Runnable {

    final RemoteServiceProxy owner;

    ReportPayFailedTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportPayFailedTo(1);
        SdkRuntime.getInstance().getReporterCenter().reportPayFailedTo(14);
    }

}
