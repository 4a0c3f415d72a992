/*
 * Reacts to the switch-or-link login result. Success ends as a link when the activity's mode is 2
 * and as a switch otherwise. Failures either reopen the captcha, report a rejection, or go to
 * handleLoginError.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

import java.util.Map;

import org.json.JSONObject;

public class SwitchOrLinkLoginCallback extends ConnectCallback {
    final UILessSwitchOrLinkActivity activity;

    @Override
    protected void onLoginSuccess(int errCode, Map<String, String> ext, JSONObject data) {
        UILessSwitchOrLinkActivity.onLoginSuccess(activity);
        if(UILessSwitchOrLinkActivity.getMode(activity) == 2)
            UILessSwitchOrLinkActivity.onLinkFinished(activity);
        else
            UILessSwitchOrLinkActivity.onSwitchFinished(activity);
    }

    @Override
    protected void onLoginFail(int errCode, Map<String, String> ext, JSONObject data) {
        UILessSwitchOrLinkActivity.onLoginFail(activity);
        // Codes 135 and 136 take the same path and show the captcha with the activity's captcha
        // listener.
        if(errCode == 135) {
            ThirdPartyLoginHelper.getInstance().showCaptcha(activity, "qq", "", "", UILessSwitchOrLinkActivity.getCaptchaListener(activity));
        } else if(errCode == 136) {
            ThirdPartyLoginHelper.getInstance().showCaptcha(activity, "qq", "", "", UILessSwitchOrLinkActivity.getCaptchaListener(activity));
        } else if(errCode == 137) {
            UILessSwitchOrLinkActivity.onLoginRejected(activity);
        } else {
            // The login type is rebuilt from ext with -1 for absent keys, so {type=3} gives
            // parseValue(3, -1). This path passes true, where the query paths pass false.
            LoginType loginType = LoginType.parseValue(ext.containsKey("type") ? Integer.parseInt(ext.get("type")) : -1, ext.containsKey("auth_type") ? Integer.parseInt(ext.get("auth_type")) : -1);
            UILessSwitchOrLinkActivity.handleLoginError(activity, loginType, errCode, true);
        }
    }

    public SwitchOrLinkLoginCallback(UILessSwitchOrLinkActivity act) {
        activity = act;
    }
}
