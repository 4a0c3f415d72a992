package com.galnotra.sdk;

/**
 * A worker addressed by method name, such as the SDK-side managers ("resetWorker",
 * "refreshUnHandledPurchase", "getUnHandledTransactions", "doAfterLogin", ...) and the main-process
 * Google components ("connect", "signOut", ...). A name the worker does not know returns null.
 */
public interface WorkerHolder {

    /**
     * A null return alone cannot show whether the name was known.
     */
    Object execute(String method, Object... args);
}
