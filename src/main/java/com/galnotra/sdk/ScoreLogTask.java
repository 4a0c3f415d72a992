/*
 * Runnable that writes one message through LogUtils.re under the "DeviceSore" tag;
 * DeviceScoreManager starts it on a new thread when it logs from the main thread.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

class ScoreLogTask implements Runnable {
    final DeviceScoreManager owner;
    final String message;

    ScoreLogTask(DeviceScoreManager deviceScoreManager, String message) {
        this.owner = deviceScoreManager;
        this.message = message;
    }

    @Override
    public void run() {
        LogUtils.re("DeviceSore", this.message);
    }
}
