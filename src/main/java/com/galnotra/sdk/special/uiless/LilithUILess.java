package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.galnotra.sdk.AccountSwitchHandler;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.RemoteCallback;
import com.galnotra.sdk.RemoteService;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.common.util.LogUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * The SDK facade for games that have no SDK screens of their own (the Unity game). The Application
 * creates this class, so LilithSDK.getInstance() and getInstance(LilithUILess.class) hand out the
 * same initialised instance. The SDK screens are started by class name.
 */
public class LilithUILess extends LilithSDK implements AccountSwitchHandler {

    private static final String TAG = "LilithUILess";
    /**
     * The activity is started by name, so moving or renaming it breaks startLogin with no compile
     * error.
     */
    private static final String AUTO_LOGIN_ACTIVITY = "com.galnotra.sdk.special.uiless.UILessAutoLoginActivity";

    /**
     * The auto-login screen; mode goes to it as the extra "params_action_type". The result comes
     * back as event 3.
     */
    public void startLogin(Activity activity, int mode) {
        // A null activity starts nothing, and no event 3 follows.
        if (activity != null) {
            // setClassName with the activity resolves the class inside this app's own package.
            activity.startActivity(new Intent().setClassName(activity, AUTO_LOGIN_ACTIVITY)
                    .putExtra("params_action_type", mode));
        }
    }

    /**
     * The switch-or-link screen in switch mode; the result comes back as event 6.
     */
    @Override
    public void switchOrLinkAccount(Activity activity) {
        startSwitchAccount(activity);
    }

    /**
     * Ends the logged-in guest account's quick login on this device, so the next quick login makes
     * a new guest. The SDK side answers: 0 done, 4 nobody logged in, 5 not a quick-login account,
     * -1 or -2 no usable answer from the server, else the server's code. Without the SDK side the
     * answer is -1 at once.
     */
    @Override
    public void releaseQuickLoginAccount(final SDKRemoteCallback rescallback) {
        RemoteService service = getRemoteService();
        if (service == null) {
            // Answered at once on the calling thread when getRemoteService gives none.
            rescallback.onCallback(false, -1, null);
            return;
        }
        try {
            service.removeCallback(new RemoteCallback.Stub() {
                @Override
                public void onResult(boolean success, int errorCode, Bundle data) {
                    // The SDK side's result is passed through unchanged.
                    rescallback.onCallback(success, errorCode, data);
                }
            });
        } catch (RemoteException e) {
            LogUtils.w(TAG, "warning:", e);
            // A failed remote call answers -1, as when there is no SDK side.
            rescallback.onCallback(false, -1, null);
        }
    }

    /**
     * Signs the Google account out of this device; the callback hears once it is done.
     */
    @Override
    public void signOutGoogleGames(final SDKRemoteCallback rescallback) {
        Activity activity = getActivity();
        if (activity == null) {
            // Sign-out needs an activity, so without one the answer is -1 at once.
            rescallback.onCallback(false, -1, null);
            return;
        }
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The error code is always 0, so only success tells the outcome.
                        rescallback.onCallback(task.isSuccessful(), 0, null);
                    }
                });
    }

    /**
     * Whether a Google account is signed in on this device.
     */
    @Override
    public boolean isGoogleGamesConnected() {
        // This only checks the account last cached on the device. It makes no network call.
        return GoogleSignIn.getLastSignedInAccount(getContext()) != null;
    }
}
