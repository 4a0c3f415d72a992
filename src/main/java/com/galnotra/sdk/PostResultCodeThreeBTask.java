package com.galnotra.sdk;

/**
 * Posted on the main thread; dispatches message 102 with argument 3.
 */
class PostResultCodeThreeBTask implements Runnable {

    final RemoteServiceProxy owner;

    PostResultCodeThreeBTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    public void run() {
        SdkRuntime.getInstance().dispatchMessage(102, new Object[]{3});
    }

}
