/*
 * Performs the actual sign-in using flags already parsed from JSON, and performs sign-out.
 */
package com.galnotra.development.avatarlibrary;

public interface IGoogleSignInAdapter {
    void signIn(boolean force, boolean expired);
    void signOut();
}
