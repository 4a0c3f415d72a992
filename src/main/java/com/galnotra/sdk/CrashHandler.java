package com.galnotra.sdk;

/**
 * Main-process crash handler: sends the crash to the SDK side, then hands it to the handler that
 * was installed before.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    final LilithSDK sdk;

    CrashHandler(LilithSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logged before the earlier handler runs, because that handler may end the process.
        sdk.log(t, e);
        if (sdk.defaultExceptionHandler != null) {
            sdk.defaultExceptionHandler.uncaughtException(t, e);
        }
    }
}
