/*
 * Reads the app_uid query reply and then either reports that no account exists or starts the real
 * login. A missing, unparsable or non-positive app_uid queues a no-account dialog and reports
 * error -1. A positive app_uid shows progress, rebuilds the params and calls the login handler.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AppUidQueryResultCallback implements HttpClient.HttpResultCallback {
    final AppUidQueryRunnable owner;

    @Override
    public void onResponse(int code, String content, Bundle headers) {
        long app_uid = 0L;
        try {
            JSONObject data = new JSONObject(content);
            if(data.has("app_uid"))
                app_uid = data.optLong("app_uid", 0L);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
        // post only queues the dialog, so handleLoginError below runs before the dialog shows.
        if(app_uid <= 0L) {
            (new Handler(Looper.getMainLooper())).post(new NoAccountDialogRunnable(this));
            UILessSwitchOrLinkActivity.handleLoginError(owner.owner.activity, owner.owner.loginType, -1, false);
        } else {
            (new Handler(Looper.getMainLooper())).post(new ShowConnectingRunnable(this));
            Map param = new HashMap();
            param.putAll(owner.params);
            // The query sent the key id but login takes player_id, so {id=42, type=3} becomes
            // {type=3, player_id=42}.
            if(param.containsKey("id"))
                param.put("player_id", param.remove("id"));
            // pass is taken from the pre-login ext map, which is kept as originalParams.
            if(owner.originalParams.containsKey("pass"))
                param.put("pass", owner.originalParams.get("pass"));
            owner.strategy.setListener(owner.owner.activity);
            // SwitchOrLinkCaptchaCallback resends these stored params and this strategy on a
            // captcha retry, so both are set before login.
            UILessSwitchOrLinkActivity.getLoginParams(owner.owner.activity).clear();
            UILessSwitchOrLinkActivity.getLoginParams(owner.owner.activity).putAll(param);
            UILessSwitchOrLinkActivity.setCurrentStrategy(owner.owner.activity, owner.strategy);
            ((LoginHandler)SdkRuntime.getInstance().getHandler(0)).login(param, null, owner.strategy);
        }
    }

    @Override
    public void onError(int errCode, Exception e, Bundle headers) {
        LogUtils.re("UILessSwitchOrLinkActivity", "query appUid failed\u3002errCode = " + errCode);
        UILessSwitchOrLinkActivity.handleLoginError(owner.owner.activity, owner.owner.loginType, errCode, false);
    }

    AppUidQueryResultCallback(AppUidQueryRunnable runnable) {
        owner = runnable;
    }
}
