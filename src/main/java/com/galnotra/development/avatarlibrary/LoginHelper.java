/*
 * Turns SDK login, account-switch and bind outcomes into JSON strings sent to the Unity object
 * named by the static name field. It also starts login or account switching on Unity's current
 * activity. Success messages carry the app id from string resources plus the uid and token.
 * Failure messages carry the login type value and the error code. It also forwards a Firebase
 * token to Unity and reads the Firebase project ID, all through static state shared across calls.
 */
package com.galnotra.development.avatarlibrary;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
    static boolean isLilithSDKLogin = true;
    /**
     * Target object for every UnitySendMessage in this class. setFirebaseToken skips sending while
     * name is null or empty, but the other methods send regardless.
     */
    static String name;
    /**
     * Last token given to setFirebaseToken. It is kept even when no target name is set yet.
     */
    static String token;
    static boolean enableFirebase = true;

    static void startLogin() {
        LilithSDK.getInstance(LilithUILess.class).startLogin(UnityPlayer.currentActivity, 0);
    }

    static void startSwitchAccount() {
        LilithSDK.getInstance(LilithUILess.class).switchOrLinkAccount(UnityPlayer.currentActivity);
    }


    static void onLoginFinish(long appUid, String appToken, LoginType loginType) {
        try {
            JSONObject json = new JSONObject();
            // If any put throws JSONException, the catch below drops the whole message silently,
            // and Unity receives no OnLoginFinish.
            json.put("appid", UnityPlayer.currentActivity.getResources().getString(R.string.lilith_sdk_app_id));
            json.put("appuid", appUid);
            json.put("apptoken", appToken);

            UnityPlayer.UnitySendMessage(name, "OnLoginFinish", json.toString());
        } catch (JSONException ex) {
        }
    }

    static void onLoginFailed(LoginType loginType, int errCode) {
        Log.d("LoginHelper", "onLoginFailed:type=" + loginType + ",error_code=" + errCode);
        try {
            JSONObject json = new JSONObject();
            // The type is sent as the value returned by getLoginType(), not as the enum name.
            json.put("loginType", loginType.getLoginType());
            json.put("errorCode", errCode);
            UnityPlayer.UnitySendMessage(name, "OnLoginFailed", json.toString());
        } catch (JSONException ex) {
        }
    }

    static void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
        try {
            JSONObject json = new JSONObject();
            json.put("appid", UnityPlayer.currentActivity.getResources().getString(R.string.lilith_sdk_app_id));
            json.put("appuid", appUid);
            json.put("apptoken", appToken);
            UnityPlayer.UnitySendMessage(name, "OnSwitchAccountFinish", json.toString());
        } catch (JSONException ex) {
        }
    }

    static void onSwitchAccountFailed(LoginType loginType, int errCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("loginType", loginType.getLoginType());
            json.put("errorCode", errCode);
            UnityPlayer.UnitySendMessage(name, "OnSwitchAccountFailed", json.toString());
        } catch (JSONException ex) {
        }
    }

    /**
     * Unlike the login and switch messages, this one includes bSuccess and omits appid.
     */
    static void onBindFinish(boolean bSuccess, long appUid, String appToken, LoginType loginType) {
        try {
            JSONObject json = new JSONObject();
            json.put("bSuccess", bSuccess);
            json.put("appuid", appUid);
            json.put("apptoken", appToken);
            UnityPlayer.UnitySendMessage(name, "OnBindFinish", json.toString());
        } catch (JSONException ex) {
        }
    }

    static void setFirebaseToken(String token) {
        LoginHelper.token = token;
        // A token that arrives before name is set is stored but not sent, and nothing in this
        // class sends it later.
        if (name != null && !name.isEmpty()) {
            UnityPlayer.UnitySendMessage(name, "OnFirebaseToken", LoginHelper.token);
        }
    }

    static String getProjectID() {
        // Reads the project ID from the default FirebaseApp. FirebaseApp.getInstance() throws
        // IllegalStateException when Firebase has not been initialized.
        return FirebaseApp.getInstance().getOptions().getProjectId();
    }
}
