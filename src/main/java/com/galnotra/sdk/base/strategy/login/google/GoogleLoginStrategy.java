package com.galnotra.sdk.base.strategy.login.google;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galnotra.sdk.ActivityResultHandler;
import com.galnotra.sdk.GoogleSignInStarter;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;

import java.util.Map;
import java.util.UUID;

/**
 * Google login: the player picks a Google account on Play services' sign-in screen (the last one
 * is signed out first, so the screen always asks), whose result (request 20001) comes back through
 * the runtime's result handlers. The account's Google id is the login's player_id and its id token
 * the pass, which the server checks.
 * Pre-login errors: -22 no Play services, -20 the player cancelled, else the sign-in status code.
 */
public class GoogleLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "GoogleLoginStrategy";
    private static final int REQUEST_SIGN_IN = 20001;
    /**
     * Play services' status code for a player closing the sign-in screen; it is reported as -20.
     */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInClient signInClient;
    private GoogleSignInAccount account;
    private Map<String, String> loginData;

    private final ActivityResultHandler resultHandler = new ActivityResultHandler(UUID.randomUUID().toString()) {
        @Override
        protected void onActivityResult(int requestCode, int respCode, Intent data) {
            if (requestCode == REQUEST_SIGN_IN) {
                // The handler is removed before the result is handled, so the result is handled
                // once. Results with other request codes leave it registered.
                SdkRuntime.getInstance().removeResultHandler(this);
                onSignInResult(data);
            }
        }

        @Override
        protected void onRelease() {
        }
    };

    public GoogleLoginStrategy(Activity context, LoginType t, PreLoginListener preLoginListener) {
        super(context, t, preLoginListener);
    }

    public static GoogleSignInClient getSignInClient(GoogleLoginStrategy strategy) {
        return strategy.signInClient;
    }

    /**
     * The UI-less build has no SDK login screen to put a button on.
     */
    @Override
    public View createLoginButtonView(int loginScene) {
        return null;
    }

    /**
     * The Google account's name, once the player picked one.
     */
    @Override
    public String getLoginName() {
        // Null until a sign-in succeeds. A later failed sign-in keeps the earlier account.
        return account == null ? null : account.getDisplayName();
    }

    @Override
    public void prepareLoginParams(Map<String, String> loginData) {
        Activity activity = getActivity();
        this.loginData = loginData;
        // Without Play services the sign-in screen cannot start, so the login fails with -22
        // before any client is built.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            onSignInFailed(-22);
            return;
        }
        // The id token is issued for the configured server_client_id, which lets the server check
        // it.
        signInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppUtils.getConfigValue(activity, "server_client_id", null))
                .build());
        // Registered before the sign-in starts so its result cannot arrive unhandled.
        SdkRuntime.getInstance().addResultHandler(resultHandler);
        // The sign-in screen is started by the listener, only after the sign-out completes.
        signInClient.signOut().addOnCompleteListener(new GoogleSignInStarter(this, activity));
    }

    private void onSignInResult(Intent data) {
        try {
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        } catch (ApiException e) {
            LogUtils.w(TAG, "google sign in failed, status = " + e.getStatusCode());
            // Only cancel is mapped, to -20. Every other Play services status code is passed on
            // unchanged, so callers see both kinds of code.
            onSignInFailed(e.getStatusCode() == SIGN_IN_CANCELLED ? -20 : e.getStatusCode());
            return;
        }
        loginData.put("player_id", account.getId());
        loginData.put("pass", account.getIdToken());
        extras.putString("third_party_open_id", account.getId());
        extras.putString("third_party_access_token", account.getIdToken());
        onPreLoginResult(true, 0, loginData);
    }

    private void onSignInFailed(int code) {
        // The error is shown only when handlePreLoginError is set. The listener gets the failure
        // either way.
        if (handlePreLoginError) {
            getActivity().runOnUiThread(new LoginErrorHandler(this, code));
        }
        // loginData is the map given to prepareLoginParams, which sets it before any failure can
        // be reported.
        onPreLoginResult(false, code, loginData);
    }
}
