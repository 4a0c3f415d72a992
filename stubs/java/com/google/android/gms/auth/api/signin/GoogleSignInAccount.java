// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// a signed-in Google account, its id token and whether that token has expired. Only tests make
// accounts (there is no Google server here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;
    private final boolean expired;

    public GoogleSignInAccount(String idToken, boolean expired) {
        this.idToken = idToken;
        this.expired = expired;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return expired;
    }
}
