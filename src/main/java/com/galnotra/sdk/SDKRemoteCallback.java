package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Result of an SDK call that is answered later, possibly on another thread.
 */
public interface SDKRemoteCallback {
    /**
     * May be called off the main thread. Implementations that touch views must post to the main
     * thread themselves.
     */
    void onCallback(boolean success, int errorCode, Bundle data);
}
