package com.galnotra.sdk;

/**
 * A switch or link screen that can show an error in place for a while.
 */
public interface SwitchResultListener {

    /**
     * @param timeToLive how long the error stays, in ms
     */
    void showError(String errorString, int timeToLive);
}
