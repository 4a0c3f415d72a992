/*
 * Connects Google sign-in between Unity and an injected adapter. Unity calls signIn with a JSON
 * options string, which is parsed into two flags and handed to the adapter. Results come back
 * through onSignResult and onSignOutResult as UnitySendMessage calls to the object named by the
 * latest registerObject call. SignInAccount collects the ID token together with device and app
 * details, and serializes them with String.format into the JSON string that Unity receives.
 */
package com.galnotra.development.avatarlibrary;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.galnotra.sdk.LilithSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInHelper implements IGoogleSignIn {

    /**
     * Method names invoked on the registered Unity object for sign-in and sign-out results.
     */
    private static final String ON_SIGN_IN_RESULT = "OnSignInResult";
    private static final String ON_SIGN_OUT_RESULT = "OnSignOutResult";

    private String mObjectName;
    private IGoogleSignInAdapter mAdapter;

    public GoogleSignInHelper(IGoogleSignInAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void registerObject(String name) {
        mObjectName = name;
    }

    @Override
    public void signIn(String json) {
        // Both flags default to false. Malformed JSON, or a missing or non-boolean key, leaves the
        // affected flag false instead of failing. For example, {"force":true} gives force true and
        // expired false.
        boolean force = false;
        boolean expired = false;
        try {
            JSONObject object = new JSONObject(json);
            try {
                force = object.getBoolean("force");
            } catch (Exception e) {
            }

            try {
                expired = object.getBoolean("expired");
            } catch (Exception e) {
            }

        } catch (JSONException e) {
        }

        System.out.println("google force." + force);
        System.out.println("google expired." + expired);

        mAdapter.signIn(force, expired);
    }

    @Override
    public void signOut() {
        mAdapter.signOut();
    }

    void onSignResult(final SignInAccount account) {
        // The SDK report is sent before Unity is notified. toJson yields null when the account is
        // null.
        LilithSDK.getInstance().reportToLilithImmediate("googleSignResult");
        UnityPlayer.UnitySendMessage(mObjectName, ON_SIGN_IN_RESULT, SignInAccount.toJson(account));
    }

    void onSignOutResult() {
        // The payload is the four-character string "null", not a null reference.
        UnityPlayer.UnitySendMessage(mObjectName, ON_SIGN_OUT_RESULT, "null");
    }


    public static boolean isEnable() {
        return true;
    }

    public static class SignInAccount {

        /**
         * code is 0 when a Google account was returned and 1 when it was null. error is 0 in both
         * cases.
         */
        public int code;
        public int error;

        public String aid;
        public String app_v;
        public String deviceID;

        public String token;

        /**
         * Device and app fields are filled whether or not sign-in succeeded, so a failed result
         * still carries them. token stays null on failure.
         */
        public static SignInAccount create(final GoogleSignInAccount account, final Activity activity) {
            final SignInAccount result = new SignInAccount();
            if (account != null) {
                result.token = account.getIdToken();
                result.code = 0;
                result.error = 0;
            } else {
                result.code = 1;
                result.error = 0;
            }

            result.app_v = AppUpdateHelper.getVersionName(activity);
            result.deviceID = DeviceUtils.getAndroidId(activity);
            result.aid = DeviceUtils.getGoogleAID();

            return result;
        }

        /**
         * model and s_v are read from Build when serializing, not stored on the account. Values
         * are inserted with %s, so a null field becomes the quoted text "null", for example
         * "token": "null".
         */
        public static String toJson(final SignInAccount account) {
            if (account == null)
                return null;

            return String.format("{" +
                            "\"code\": %d, " +
                            "\"error\": %d, " +
                            "\"model\": \"%s\", " +
                            "\"s_v\": \"%s\", " +
                            "\"device\":\"%s\"," +
                            "\"app_v\":\"%s\"," +
                            "\"aid\":\"%s\"," +
                            "\"token\": \"%s\"" +
                            " }",
                    account.code,
                    account.error,
                    DeviceUtils.getSystemModel(),
                    DeviceUtils.getSystemVersion(),
                    account.deviceID,
                    account.app_v,
                    account.aid,
                    account.token);
        }
    }
}
