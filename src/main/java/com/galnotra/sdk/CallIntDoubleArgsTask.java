package com.galnotra.sdk;

/**
 * Carries reportMetrics's arguments to the executor, so reportRevenueTo runs off the binder
 * thread.
 */
class CallIntDoubleArgsTask implements Runnable {

    final int code;
    final String firstArg;
    final String secondArg;
    final RemoteServiceProxy owner;
    final String thirdArg;
    final double amount;
    final String[] argArray;

    CallIntDoubleArgsTask(RemoteServiceProxy remoteServiceProxy, int n2, String string2, String string3, String string4, double d2, String[] arrstring) {
        super();
        this.owner = remoteServiceProxy;
        this.code = n2;
        this.firstArg = string2;
        this.secondArg = string3;
        this.thirdArg = string4;
        this.amount = d2;
        this.argArray = arrstring;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportRevenueTo(this.code, this.firstArg, this.secondArg, this.thirdArg, this.amount, this.argArray);
    }

}
