package com.galnotra.sdk;

import android.content.Context;

/**
 * Starts the main side again after restartSdkProcess stopped it.
 */
class RestartTask implements Runnable {
    final LilithSDK sdk;

    RestartTask(LilithSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        Context context = sdk.getContext();
        // With no context nothing restarts, and the task ends quietly.
        if (context != null) {
            sdk.startMainProcess(context);
        }
    }
}
