/*
 * Holds one error log string, and run sends it to the runtime's report center twice, once for each
 * type.
 */
package com.galnotra.sdk;

/**
 * Reports the same error log to reporter types 1 and 14.
 */
class ReportErrorLogTask implements Runnable {

    final String errorLog;
    final RemoteServiceProxy owner;

    ReportErrorLogTask(RemoteServiceProxy remoteServiceProxy, String errorLog) {
        super();
        this.owner = remoteServiceProxy;
        this.errorLog = errorLog;
    }

    public void run() {
        // Type 1 is sent before type 14, with the same string.
        SdkRuntime.getInstance().getReporterCenter().reportErrorLogTo(1, this.errorLog);
        SdkRuntime.getInstance().getReporterCenter().reportErrorLogTo(14, this.errorLog);
    }

}
