/*
 * Posted to the main looper by RemoteServiceProxy.setState; dispatches message 102 with code 2.
 */
package com.galnotra.sdk;

class PostResultCodeTwoTask implements Runnable {

    final RemoteServiceProxy owner;

    PostResultCodeTwoTask(RemoteServiceProxy remoteServiceProxy) {
        super();
        this.owner = remoteServiceProxy;
    }

    public void run() {
        SdkRuntime.getInstance().dispatchMessage(102, new Object[]{2});
    }

}
