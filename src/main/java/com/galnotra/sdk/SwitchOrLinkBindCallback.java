/*
 * Handles bind results in the switch-or-link flow, where success notifies the activity and calls
 * finishBind. On failure code 114, it looks up the cached strategy and params for the login type
 * named in ext and offers confirmSwitch with a fresh param map. A missing ext or cache entry ends
 * with completeBindFailure(true).
 */
package com.galnotra.sdk;

import android.util.Pair;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SwitchOrLinkBindCallback extends ActivityCallback {
    final UILessSwitchOrLinkActivity activity;

    @Override
    protected void onSuccess(int errCode, Map<String, String> ext, JSONObject data) {
        UILessSwitchOrLinkActivity.onBindSuccess(activity);
        UILessSwitchOrLinkActivity.finishBind(activity);
    }

    @Override
    protected void onFail(int errCode, Map<String, String> ext, JSONObject data) {
        UILessSwitchOrLinkActivity.onBindFail(activity);
        if(errCode == 114)
        {
            if(ext == null)
            {
                UILessSwitchOrLinkActivity.completeBindFailure(activity, true);
                return;
            }
            // Absent keys become -1, so ext {type=3} gives parseValue(3, -1).
            LoginType loginType = LoginType.parseValue(ext.containsKey("type") ? Integer.parseInt(ext.get("type")) : -1, ext.containsKey("auth_type") ? Integer.parseInt(ext.get("auth_type")) : -1);
            Pair<BaseLoginStrategy, Map<String, String>> pair = UILessSwitchOrLinkActivity.getLoginCache(activity).get(loginType);
            if(pair == null || pair.first == null || pair.second == null)
            {
                UILessSwitchOrLinkActivity.completeBindFailure(activity, true);
                return;
            }
            // The new map starts from base info and copies at most player_id, pass, type and
            // auth_type from the cached params.
            Map param = new HashMap();
            SdkRuntime.getInstance().fillBaseInfo(param);
            if(pair.second.containsKey("player_id"))
                param.put("player_id", pair.second.get("player_id"));
            if(pair.second.containsKey("pass"))
                param.put("pass", pair.second.get("pass"));
            if(pair.second.containsKey("type"))
                param.put("type", pair.second.get("type"));
            if(pair.second.containsKey("auth_type"))
                param.put("auth_type", pair.second.get("auth_type"));
            UILessSwitchOrLinkActivity.confirmSwitch(activity, param, pair.first);
        }
        // Reached for every code other than 114 and also right after confirmSwitch, so
        // completeBindFailure(false) runs in both cases.
        UILessSwitchOrLinkActivity.completeBindFailure(activity, false);
    }

    public SwitchOrLinkBindCallback(UILessSwitchOrLinkActivity act) {
        activity = act;
    }
}
