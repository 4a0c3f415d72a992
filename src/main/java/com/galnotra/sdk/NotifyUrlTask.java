package com.galnotra.sdk;

/**
 * Reports the same error log to reporter types 1 and 14.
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
        SdkRuntime.getInstance().getReporterCenter().reportErrorLogTo(1, this.url);
        SdkRuntime.getInstance().getReporterCenter().reportErrorLogTo(14, this.url);
    }

}
