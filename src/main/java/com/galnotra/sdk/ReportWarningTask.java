package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

/**
 * A warning sent to the SDK process (log action, type 1009): kept in the SDK's remote log only;
 * the reporters take error logs, not warnings.
 */
class ReportWarningTask implements Runnable {

    final SdkRuntime.LogBroadcastReceiver owner;
    final String warningInfo;

    ReportWarningTask(SdkRuntime.LogBroadcastReceiver logBroadcastReceiver, String warningInfo) {
        this.owner = logBroadcastReceiver;
        this.warningInfo = warningInfo;
    }

    @Override
    public void run() {
        // The text goes to LogUtils.re under the tag "SDKWarning" and never to the reporter
        // center.
        LogUtils.re("SDKWarning", this.warningInfo);
    }
}
