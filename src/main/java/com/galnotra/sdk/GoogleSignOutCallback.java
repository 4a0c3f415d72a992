package com.galnotra.sdk;

/**
 * Handed to the Google sign-in worker's "signOut" (LilithSDK.googleSignOut).
 */
public interface GoogleSignOutCallback {

    /**
     * The player is signed out of Play Games (success), or the sign-out failed.
     */
    void onSignOut(boolean success);
}
