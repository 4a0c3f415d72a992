/*
 * Passes login outcomes of the bind activity back to it, each after a debug log. Success calls
 * onLoginSuccess, and failure calls onLoginFailed with the activity's stored login type and the
 * errCode.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.UILessBindActivity;

import java.util.Map;

import org.json.JSONObject;

public class BindActivityLoginCallback extends ConnectCallback {
    final UILessBindActivity activity;

    @Override
    protected void onLoginSuccess(int errCode, Map<String, String> ext, JSONObject data) {
        LogUtils.d("UILessBindActivity", "Login success...");
        UILessBindActivity.onLoginSuccess(activity);
    }

    @Override
    protected void onLoginFail(int errCode, Map<String, String> ext, JSONObject data) {
        LogUtils.d("UILessBindActivity", "onLoginFail, errCode=" + errCode);
        // The login type comes from the activity, not from ext, so it reflects what the activity
        // last recorded.
        UILessBindActivity.onLoginFailed(activity, UILessBindActivity.getLoginType(activity), errCode);
    }

    public BindActivityLoginCallback(UILessBindActivity act) {
        activity = act;
    }
}
