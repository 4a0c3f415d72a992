/*
 * Carries no data of its own; run makes two reportInitTo calls on the runtime's report center.
 */
package com.galnotra.sdk;

/**
 * Reports the game's init to reporter channels 1 and 14.
 */
class ReportInitTask implements Runnable {

    final RemoteServiceProxy owner;

    ReportInitTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    public void run() {
        // Type 1 is reported first, then type 14.
        SdkRuntime.getInstance().getReporterCenter().reportInitTo(1);
        SdkRuntime.getInstance().getReporterCenter().reportInitTo(14);
    }

}
