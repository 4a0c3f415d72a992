package com.galnotra.sdk;

/**
 * Fetches the device score on the executor thread.
 */
class FetchDeviceScoreTask implements Runnable {

    final RemoteServiceProxy owner;

    FetchDeviceScoreTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    /**
     * The fetch goes through SdkRuntime.getInstance(), on whichever thread runs this task.
     */
    public void run() {
        SdkRuntime.getInstance().fetchDeviceScore();
    }

}
