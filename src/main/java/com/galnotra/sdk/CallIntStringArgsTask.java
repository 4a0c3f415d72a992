package com.galnotra.sdk;

/**
 * Carries updateStrings's channel code and arguments to reportTo on the executor.
 */
class CallIntStringArgsTask implements Runnable {

    final int code;
    final String firstArg;
    final String secondArg;
    final RemoteServiceProxy owner;
    final String[] argArray;

    CallIntStringArgsTask(RemoteServiceProxy remoteServiceProxy, int n2, String string2, String string3, String[] arrstring) {
        super();
        this.owner = remoteServiceProxy;
        this.code = n2;
        this.firstArg = string2;
        this.secondArg = string3;
        this.argArray = arrstring;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportTo(this.code, this.firstArg, this.secondArg, this.argArray);
    }

}
