/*
 * Carries no data of its own; run makes two reportPrePayTo calls on the runtime's report center.
 */
package com.galnotra.sdk;

/**
 * Reports the pre-pay step to reporter channels 1 and 14.
 */
class ReportPrePayTask implements Runnable {

    final RemoteServiceProxy owner;

    ReportPrePayTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    public void run() {
        // Type 1 is reported first, then type 14.
        SdkRuntime.getInstance().getReporterCenter().reportPrePayTo(1);
        SdkRuntime.getInstance().getReporterCenter().reportPrePayTo(14);
    }

}
