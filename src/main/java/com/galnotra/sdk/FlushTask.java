/*
 * Runs on a worker thread and reports a completed payment to the reporter center for two channels
 * in turn, first 1 and then 14.
 */
package com.galnotra.sdk;

/**
 * Reports a successful payment to reporter channels 1 and 14.
 */
class FlushTask implements Runnable {

    final RemoteServiceProxy owner;

    FlushTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportPaySuccessTo(1);
        SdkRuntime.getInstance().getReporterCenter().reportPaySuccessTo(14);
    }

}
