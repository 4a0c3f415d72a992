/*
 * First step of switch-or-link: it takes the pre-login result and, if that carries a player_id,
 * builds query params and hands them to AppUidQueryRunnable on the work thread. Otherwise, or on
 * failure, it reports a login error for the stored type.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

import java.util.HashMap;
import java.util.Map;

public class SwitchOrLinkQueryCallback implements BaseLoginStrategy.PreLoginListener {
    final UILessSwitchOrLinkActivity activity;
    final LoginType loginType;

    @Override
    public void onSuccess(int errCode, Map<String, String> ext, BaseLoginStrategy strategy) {
        if(ext == null || !ext.containsKey("player_id")) {
            UILessSwitchOrLinkActivity.handleLoginError(activity, loginType, -1, false);
        } else {
            Map param = new HashMap();
            SdkRuntime.getInstance().fillBaseInfo(param);
            // The query takes the id under the key id; AppUidQueryResultCallback renames it back
            // to player_id for login.
            if(ext.containsKey("player_id"))
                param.put("id", ext.get("player_id"));
            if(ext.containsKey("type"))
                param.put("type", ext.get("type"));
            if(ext.containsKey("auth_type"))
                param.put("auth_type", ext.get("auth_type"));
            // ext travels along as originalParams so that pass can be added to the later login.
            SdkRuntime.getInstance().getThreadManager().getWorkHandler().post(new AppUidQueryRunnable(this, param, ext, strategy));
        }
    }

    @Override
    public void onFailure(int errCode, Map<String, String> ext, BaseLoginStrategy strategy) {
        UILessSwitchOrLinkActivity.handleLoginError(activity, loginType, errCode, false);
    }

    public SwitchOrLinkQueryCallback(UILessSwitchOrLinkActivity act, LoginType type) {
        activity = act;
        loginType = type;
    }
}
