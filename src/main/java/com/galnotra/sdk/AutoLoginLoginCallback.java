/*
 * Routes login results to the auto-login activity's static handlers. Success passes straight
 * through, while failure first rebuilds the login type from the request params.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Login outcome for the auto-login activity, tagged with the login type the request was sent with.
 */
public class AutoLoginLoginCallback extends ConnectCallback {
    final UILessAutoLoginActivity activity;

    public AutoLoginLoginCallback(UILessAutoLoginActivity act) {
        activity = act;
    }

    @Override
    protected void onLoginSuccess(int errCode, Map<String, String> ext, JSONObject data) {
        UILessAutoLoginActivity.onLoginSuccess(activity);
    }

    @Override
    protected void onLoginFail(int errCode, Map<String, String> ext, JSONObject data) {
        LoginType loginType = null;
        if (ext != null) {
            // type and auth_type default to -1 when absent, and a non-numeric value throws
            // NumberFormatException. If there are no params, or parseValue returns null, TYPE_NONE
            // is reported along with the error code.
            loginType = LoginType.parseValue(ext.containsKey("type") ? Integer.parseInt(ext.get("type")) : -1, ext.containsKey("auth_type") ? Integer.parseInt(ext.get("auth_type")) : -1);
        }
        UILessAutoLoginActivity.onLoginFailed(activity, loginType == null ? LoginType.TYPE_NONE : loginType, errCode);
    }
}
