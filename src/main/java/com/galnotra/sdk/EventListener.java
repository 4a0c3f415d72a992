package com.galnotra.sdk;

/**
 * Listener for messages dispatched inside the SDK process (SdkRuntime.dispatchMessage).
 */
public interface EventListener {

    /**
     * @param msg element 0 is the message type (Integer), the rest are its arguments
     */
    void onEvent(Object[] msg);
}
