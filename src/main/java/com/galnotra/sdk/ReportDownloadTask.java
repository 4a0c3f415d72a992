/*
 * Holds a download's file name, size, start and end times and result, all captured at
 * construction. When run, it forwards them unchanged to reportDownloadTo, first for type 1 and
 * then for type 14.
 */
package com.galnotra.sdk;

/**
 * Reports a download to reporter channels 1 and 14.
 */
class ReportDownloadTask implements Runnable {

    final String fileName;
    /**
     * Size is an int, so a value above Integer.MAX_VALUE cannot be held.
     */
    final int fileSize;
    /**
     * Both times are kept as strings and passed on without parsing.
     */
    final String startTime;
    final String endTime;
    final boolean result;
    final RemoteServiceProxy owner;

    ReportDownloadTask(RemoteServiceProxy remoteServiceProxy, String fileName, int fileSize, String startTime, String endTime, boolean result) {
        super();
        this.owner = remoteServiceProxy;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.result = result;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportDownloadTo(1, this.fileName, this.fileSize, this.startTime, this.endTime, this.result);
        SdkRuntime.getInstance().getReporterCenter().reportDownloadTo(14, this.fileName, this.fileSize, this.startTime, this.endTime, this.result);
    }

}
