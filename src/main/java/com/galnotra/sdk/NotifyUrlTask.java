package com.galnotra.sdk;

/**
 * Puts the same value on reporter channels 1 and 14.
 */
class NotifyUrlTask implements Runnable {

    final String url;
    final RemoteServiceProxy owner;

    NotifyUrlTask(RemoteServiceProxy remoteServiceProxy, String string2) {
        super();
        this.owner = remoteServiceProxy;
        this.url = string2;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().setChannelValue(1, this.url);
        SdkRuntime.getInstance().getReporterCenter().setChannelValue(14, this.url);
    }

}
