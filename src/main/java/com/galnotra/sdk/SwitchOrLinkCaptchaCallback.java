/*
 * Handles captcha results in the switch-or-link flow. A full ticket and randStr resend the stored
 * login with the current strategy, and anything else reopens the captcha.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

public class SwitchOrLinkCaptchaCallback implements ThirdPartyLoginHelper.LoginStrategyListener {
    final UILessSwitchOrLinkActivity activity;

    @Override
    public void onCaptchaResult(String ticket, String randStr) {
        if(!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randStr)) {
            // The captcha fields are added to the stored login params, so the same login is sent
            // again with them.
            UILessSwitchOrLinkActivity.getLoginParams(activity).put("captcha_ticket", ticket);
            // Unlike AutoLoginCaptchaCallback, this does not clear the map: the same keys
            // overwrite older captcha values and the other stored params stay.
            UILessSwitchOrLinkActivity.getLoginParams(activity).put("captcha_randstr", randStr);
            ((LoginHandler)SdkRuntime.getInstance().getHandler(0)).login(UILessSwitchOrLinkActivity.getLoginParams(activity), null, UILessSwitchOrLinkActivity.getCurrentStrategy(activity));
        } else {
            // An empty value reopens the captcha with the activity's listener, the same as
            // onCaptchaError does, so the flow waits for a full result.
            ThirdPartyLoginHelper.getInstance().showCaptcha(activity, "qq", "", "", UILessSwitchOrLinkActivity.getCaptchaListener(activity));
        }
    }

    @Override
    public void onCaptchaError() {
        ThirdPartyLoginHelper.getInstance().showCaptcha(activity, "qq", "", "", UILessSwitchOrLinkActivity.getCaptchaListener(activity));
    }

    public SwitchOrLinkCaptchaCallback(UILessSwitchOrLinkActivity act) {
        activity = act;
    }
}
