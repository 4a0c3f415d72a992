/*
 * Forwards a bind result to UILessAutoLoginActivity, each case after a debug log: success calls
 * onBindSuccess and failure calls onBindFailed. errCode only reaches the failure log, and ext and
 * data are ignored.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;

import java.util.Map;

import org.json.JSONObject;

public class AutoLoginBindCallback extends ActivityCallback {
    final UILessAutoLoginActivity activity;

    public AutoLoginBindCallback(UILessAutoLoginActivity act) {
        activity = act;
    }

    @Override
    protected void onSuccess(int errCode, Map<String, String> ext, JSONObject data) {
        LogUtils.d("UILessAutoLoginActivity", "Bind success...");
        UILessAutoLoginActivity.onBindSuccess(activity);
    }

    @Override
    protected void onFail(int errCode, Map<String, String> ext, JSONObject data) {
        LogUtils.d("UILessAutoLoginActivity", "Bind failed, errCode = " + errCode);
        UILessAutoLoginActivity.onBindFailed(activity);
    }
}
