package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

/**
 * Default uncaught-exception handler of the SDK process: logs the crash, then passes it to the
 * handler that was installed before the SDK's.
 */
class SdkExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Holds the handler that was installed before the SDK's; it is read at crash time, not at
     * construction.
     */
    final SdkRuntime owner;

    SdkExceptionHandler(SdkRuntime sdkRuntime) {
        this.owner = sdkRuntime;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The crash is logged first, because the previous handler may end the process before
        // returning.
        LogUtils.crash(System.currentTimeMillis(), thread.getName(), ex);
        Thread.UncaughtExceptionHandler previous = this.owner.previousExceptionHandler;
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
