package com.galnotra.sdk;

/**
 * Game-voucher puller of the SDK process; created with the runtime. It holds no state yet.
 */
public class PullGameVoucher {

    /**
     * Called when the runtime is created; there is nothing to set up.
     */
    public void onCreate() {
    }
}
