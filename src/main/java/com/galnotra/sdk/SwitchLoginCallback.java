/*
 * Ends the switch-login activity after a login. Success calls onLoginSucceeded then
 * finishWithSuccess, and failure calls onLoginFailed with errCode then finishWithFailure; both
 * finish calls use the activity's login type.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.UILessSwitchLoginActivity;

import java.util.Map;

import org.json.JSONObject;

public class SwitchLoginCallback extends ConnectCallback {
    final UILessSwitchLoginActivity activity;

    @Override
    protected void onLoginSuccess(int errCode, Map<String, String> ext, JSONObject data) {
        UILessSwitchLoginActivity.onLoginSucceeded(activity);
        UILessSwitchLoginActivity.finishWithSuccess(activity, UILessSwitchLoginActivity.getLoginType(activity));
    }

    @Override
    protected void onLoginFail(int errCode, Map<String, String> ext, JSONObject data) {
        // Only errCode reaches the activity; ext and data are ignored.
        UILessSwitchLoginActivity.onLoginFailed(activity, errCode);
        UILessSwitchLoginActivity.finishWithFailure(activity, UILessSwitchLoginActivity.getLoginType(activity));
    }

    public SwitchLoginCallback(UILessSwitchLoginActivity act) {
        activity = act;
    }
}
