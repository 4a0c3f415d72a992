/*
 * Entry points that Unity calls for Google sign-in: register the receiving object, sign in with
 * JSON options, and sign out.
 */
package com.galnotra.development.avatarlibrary;

public interface IGoogleSignIn {

    void registerObject(String objectName);
    void signIn(String json);
    void signOut();

}
