package com.galnotra.sdk;

/**
 * Attaches the HTTPS engine on the executor thread.
 */
class RefreshSessionTask implements Runnable {

    final RemoteServiceProxy owner;

    RefreshSessionTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    public void run() {
        SdkRuntime.getInstance().attachHttpsEngine();
    }

}
