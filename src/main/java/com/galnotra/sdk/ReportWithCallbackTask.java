package com.galnotra.sdk;

/**
 * Task of RemoteServiceProxy.reportWithCallback. The proxy hands it nothing but itself.
 */
class ReportWithCallbackTask implements Runnable {

    final RemoteServiceProxy owner;

    ReportWithCallbackTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    /**
     * Returns at once. Running this task reports nothing.
     */
    public void run() {
    }

}
