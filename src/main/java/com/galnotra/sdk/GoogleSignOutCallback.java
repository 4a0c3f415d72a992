package com.galnotra.sdk;

/**
 * Handed to the Google sign-in worker's "signOut" (LilithSDK.googleSignOut).
 */
public interface GoogleSignOutCallback {
}
