/*
 * Carries no data of its own; run makes two reportVersionTo calls on the runtime's report center.
 */
package com.galnotra.sdk;

/**
 * Reports the version check to reporter channels 1 and 14.
 */
class ReportVersionTask implements Runnable {

    final RemoteServiceProxy owner;

    ReportVersionTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    public void run() {
        // Type 1 is reported first, then type 14.
        SdkRuntime.getInstance().getReporterCenter().reportVersionTo(1);
        SdkRuntime.getInstance().getReporterCenter().reportVersionTo(14);
    }

}
