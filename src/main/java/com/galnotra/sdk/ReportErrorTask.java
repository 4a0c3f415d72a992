package com.galnotra.sdk;

/**
 * An error log sent to the SDK process (log action, type 1008): reported to reporters 1 and 14,
 * as LilithSDK.reportErrorLog does.
 */
class ReportErrorTask implements Runnable {

    final SdkRuntime.LogBroadcastReceiver owner;
    final String errorInfo;

    ReportErrorTask(SdkRuntime.LogBroadcastReceiver logBroadcastReceiver, String errorInfo) {
        this.owner = logBroadcastReceiver;
        this.errorInfo = errorInfo;
    }

    @Override
    public void run() {
        // Same order as ReportErrorLogTask: 1, then 14. An exception from 1 stops 14.
        SdkRuntime.getInstance().getReporterCenter().reportErrorLogTo(1, this.errorInfo);
        SdkRuntime.getInstance().getReporterCenter().reportErrorLogTo(14, this.errorInfo);
    }
}
