package com.galnotra.sdk;

/**
 * Carries logMetric's arguments to the executor and passes them on to reportRevenueAll.
 */
class CallDoubleArgsTask implements Runnable {

    final String firstArg;
    final String secondArg;
    final RemoteServiceProxy owner;
    final String thirdArg;
    final double amount;
    final String[] argArray;

    CallDoubleArgsTask(RemoteServiceProxy remoteServiceProxy, String string2, String string3, String string4, double d2, String[] arrstring) {
        super();
        this.owner = remoteServiceProxy;
        this.firstArg = string2;
        this.secondArg = string3;
        this.thirdArg = string4;
        this.amount = d2;
        this.argArray = arrstring;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportRevenueAll(this.firstArg, this.secondArg, this.thirdArg, this.amount, this.argArray);
    }

}
