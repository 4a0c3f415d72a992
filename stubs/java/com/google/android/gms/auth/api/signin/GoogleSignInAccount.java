// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// a signed-in Google account: its Google id and display name (when made with them), its id token
// and whether that token has expired. Only tests make accounts (there is no Google server here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String idToken;
    private final boolean expired;

    public GoogleSignInAccount(String idToken, boolean expired) {
        this(null, null, idToken, expired);
    }

    /**
     * Public here, while Play services has no public constructor for accounts.
     */
    public GoogleSignInAccount(String id, String displayName, String idToken, boolean expired) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
        this.expired = expired;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return expired;
    }
}
