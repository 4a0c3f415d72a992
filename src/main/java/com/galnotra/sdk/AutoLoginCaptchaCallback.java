/*
 * Handles captcha results for the auto-login activity, either retrying the bind or login with the
 * captcha fields or showing the captcha again.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;

public class AutoLoginCaptchaCallback implements ThirdPartyLoginHelper.LoginStrategyListener {
    final UILessAutoLoginActivity activity;

    public AutoLoginCaptchaCallback(UILessAutoLoginActivity act) {
        activity = act;
    }

    @Override
    public void onCaptchaResult(String ticket, String randStr) {
        if(!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randStr)) {
            // clear drops older captcha values, so the map holds exactly captcha_ticket and
            // captcha_randstr when the retry reads it.
            UILessAutoLoginActivity.getCaptchaParams(activity).clear();
            UILessAutoLoginActivity.getCaptchaParams(activity).put("captcha_ticket", ticket);
            UILessAutoLoginActivity.getCaptchaParams(activity).put("captcha_randstr", randStr);
            // isBinding decides whether the bind or the login is retried.
            if(UILessAutoLoginActivity.isBinding(activity))
                UILessAutoLoginActivity.retryBind(activity, UILessAutoLoginActivity.getCaptchaParams(activity));
            else
                UILessAutoLoginActivity.retryLogin(activity, UILessAutoLoginActivity.getCaptchaParams(activity));
        } else {
            // An empty ticket or randStr reopens the captcha with the activity's listener, the
            // same as a captcha error does, so the flow waits for a full result.
            ThirdPartyLoginHelper.getInstance().showCaptcha(activity, "qq", "", "", UILessAutoLoginActivity.getCaptchaListener(activity));
        }
    }

    @Override
    public void onCaptchaError() {
        ThirdPartyLoginHelper.getInstance().showCaptcha(activity, "qq", "", "", UILessAutoLoginActivity.getCaptchaListener(activity));
    }
}
