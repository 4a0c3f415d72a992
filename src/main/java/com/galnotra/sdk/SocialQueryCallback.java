package com.galnotra.sdk;

/**
 * Result of a social-network query such as the friend list. data holds the page of results,
 * hasMore tells whether another page follows.
 */
public interface SocialQueryCallback {
    void onQueryCallback(boolean success, int errorCode, String errorMsg, String parameters, boolean hasMore, String data);
}
