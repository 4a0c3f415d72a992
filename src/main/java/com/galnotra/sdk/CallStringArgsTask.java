package com.galnotra.sdk;

/**
 * Carries logEntry's arguments, including its varargs array, to reportRoleInfoToAliyun on the
 * executor.
 */
class CallStringArgsTask implements Runnable {

    final String firstArg;
    final String secondArg;
    final RemoteServiceProxy owner;
    final String thirdArg;
    final String fourthArg;
    final String[] argArray;

    CallStringArgsTask(RemoteServiceProxy remoteServiceProxy, String string2, String string3, String string4, String string5, String[] arrstring) {
        super();
        this.owner = remoteServiceProxy;
        this.firstArg = string2;
        this.secondArg = string3;
        this.thirdArg = string4;
        this.fourthArg = string5;
        this.argArray = arrstring;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportRoleInfoToAliyun(this.firstArg, this.secondArg, this.thirdArg, this.fourthArg, this.argArray);
    }

}
