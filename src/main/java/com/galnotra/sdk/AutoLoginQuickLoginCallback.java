/*
 * Reports quick-login pre-login failures to the auto-login activity; success does nothing here.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;

import java.util.Map;

public class AutoLoginQuickLoginCallback implements BaseLoginStrategy.PreLoginListener {
    final UILessAutoLoginActivity activity;

    @Override
    public void onSuccess(int errCode, Map<String, String> ext, BaseLoginStrategy strategy) {
    }

    @Override
    public void onFailure(int errCode, Map<String, String> ext, BaseLoginStrategy strategy) {
        // The incoming errCode and ext are dropped, and the activity always gets TYPE_QUICK_LOGIN
        // with code -1.
        UILessAutoLoginActivity.onLoginFailed(activity, LoginType.TYPE_QUICK_LOGIN, -1);
    }

    public AutoLoginQuickLoginCallback(UILessAutoLoginActivity act) {
        activity = act;
    }
}
