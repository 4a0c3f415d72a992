package com.galnotra.sdk;

/**
 * Result of a social-network action such as an app invite.
 */
public interface SocialCallback {
    void onCallback(boolean success, int errorCode, String errorMsg);
}
