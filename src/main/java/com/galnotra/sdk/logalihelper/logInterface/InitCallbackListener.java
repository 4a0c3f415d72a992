package com.galnotra.sdk.logalihelper.logInterface;

/**
 * Tells the caller whether a logger init request succeeded.
 */
public interface InitCallbackListener {
    public void initSuccess();
    /**
     * No cause is passed, so failures cannot be told apart.
     */
    public void initFail();
}
