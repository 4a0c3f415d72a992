package com.galnotra.sdk;

/**
 * Releases a getDeviceReportParams caller that still waits for the advertising id.
 */
class DeferredInitTask implements Runnable {

    final SdkRuntime owner;

    DeferredInitTask(SdkRuntime sdkRuntime) {
        this.owner = sdkRuntime;
    }

    @Override
    public void run() {
        // notifyAll must run while holding this lock, or it throws. It wakes every waiter.
        synchronized (SdkRuntime.ADVERTISING_ID_LOCK) {
            SdkRuntime.ADVERTISING_ID_LOCK.notifyAll();
        }
    }
}
