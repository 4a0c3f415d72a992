package com.galnotra.sdk;

/**
 * Runs reportAll off the binder thread with the arguments as received.
 */
class SetLoginInfoTask implements Runnable {

    final String firstArg;
    final String secondArg;
    final String[] argArray;
    final RemoteServiceProxy owner;

    SetLoginInfoTask(RemoteServiceProxy remoteServiceProxy, String string2, String string3, String[] arrstring) {
        super();
        this.owner = remoteServiceProxy;
        this.firstArg = string2;
        this.secondArg = string3;
        this.argArray = arrstring;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportAll(this.firstArg, this.secondArg, this.argArray);
    }

}
