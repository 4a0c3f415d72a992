package com.galnotra.sdk;

import android.os.Process;

import com.galnotra.sdk.common.util.LogUtils;

/**
 * Ends the SDK process (LilithSDK.killSDKProcess): the runtime is destroyed, then the process is
 * killed.
 */
class DelayedRunnable implements Runnable {

    final SdkRuntime owner;

    DelayedRunnable(SdkRuntime sdkRuntime) {
        this.owner = sdkRuntime;
    }

    @Override
    public void run() {
        LogUtils.d("SDKRuntime", "kill sdk process");
        // Cleanup runs first, because nothing in this process runs after killProcess.
        SdkProcessManager.getInstance().destroy();
        Process.killProcess(Process.myPid());
    }
}
