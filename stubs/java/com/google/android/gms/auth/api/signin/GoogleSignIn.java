// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn).
// It keeps the account signed in on this device: none until a test's own call
// (setLastSignedInAccount, or a sign-in screen result made with signInResult) puts one there.
// The sign-in screen (the client's sign-in intent) is not rebuilt: a test answers it for the player
// with signInResult(account) or signInResult(statusCode), as the screen's result data.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final String EXTRA_ID = "googleSignInId";
    private static final String EXTRA_NAME = "googleSignInName";
    private static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    private static final String EXTRA_STATUS = "googleSignInStatus";
    /** CommonStatusCodes.INTERNAL_ERROR: what Play services answers for a missing result. */
    private static final int INTERNAL_ERROR = 8;

    private static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The context is ignored and the account lives only in this process, while Play services keeps
     * it across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(INTERNAL_ERROR));
        }
        if (!data.hasExtra(EXTRA_ID_TOKEN)) {
            return Tasks.forException(new ApiException(data.getIntExtra(EXTRA_STATUS, INTERNAL_ERROR)));
        }
        lastSignedInAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_NAME),
                data.getStringExtra(EXTRA_ID_TOKEN), false);
        return Tasks.forResult(lastSignedInAccount);
    }

    /** The stand-in's state: the account signed in on this device (null: nobody). */
    public static void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedInAccount = account;
    }

    /** The sign-in screen's result data when the player picks this account. */
    public static Intent signInResult(GoogleSignInAccount account) {
        return new Intent().putExtra(EXTRA_ID, account.getId()).putExtra(EXTRA_NAME, account.getDisplayName())
                .putExtra(EXTRA_ID_TOKEN, account.getIdToken());
    }

    /** The sign-in screen's result data when sign-in fails with this status (12501: cancelled). */
    public static Intent signInResult(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS, statusCode);
    }

    static void signOut() {
        lastSignedInAccount = null;
    }
}
