package com.galnotra.sdk;

/**
 * Runs when the main process exits: asks the SDK process to exit too.
 */
class ShutdownHook extends Thread {
    final LilithSDK sdk;

    ShutdownHook(LilithSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        // This runs while the process is shutting down, so it should return quickly.
        sdk.killSDKProcess(0);
    }
}
