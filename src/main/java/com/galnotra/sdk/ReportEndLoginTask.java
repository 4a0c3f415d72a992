/*
 * Captures the details of a finished login (time, channel uid, error code and sign flag). When
 * run, it forwards them as they are to reportEndLoginTo for type 1 and then type 14.
 */
package com.galnotra.sdk;

/**
 * Reports the end of a login to reporter channels 1 and 14.
 */
class ReportEndLoginTask implements Runnable {

    final int time;
    final String channelUid;
    /**
     * Passed through as a string; run does not check it for null or empty.
     */
    final String errCode;
    final boolean isSign;
    final RemoteServiceProxy owner;

    ReportEndLoginTask(RemoteServiceProxy remoteServiceProxy, int time, String channelUid, String errCode, boolean isSign) {
        super();
        this.owner = remoteServiceProxy;
        this.time = time;
        this.channelUid = channelUid;
        this.errCode = errCode;
        this.isSign = isSign;
    }

    public void run() {
        SdkRuntime.getInstance().getReporterCenter().reportEndLoginTo(1, this.time, this.channelUid, this.errCode, this.isSign);
        SdkRuntime.getInstance().getReporterCenter().reportEndLoginTo(14, this.time, this.channelUid, this.errCode, this.isSign);
    }

}
