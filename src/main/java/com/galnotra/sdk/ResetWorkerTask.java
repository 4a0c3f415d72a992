package com.galnotra.sdk;

/**
 * Resets reporter channels 1 and 14 together.
 */
class ResetWorkerTask implements Runnable {

    final RemoteServiceProxy owner;

    ResetWorkerTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().resetChannel(1);
        SdkRuntime.getInstance().getReporterCenter().resetChannel(14);
    }

}
