package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * A screen's listener for login results (request 1). Registered with
 * SdkRuntime.registerListener; the login handler's notifyResult dispatches
 * {1, success, errCode, params, response}, which this hands to onLoginSuccess or onLoginFail.
 */
public abstract class ConnectCallback implements EventListener {

    @Override
    public void onEvent(Object[] msg) {
        // Messages for other requests, and messages shorter than five elements, are ignored.
        // equals() also rejects a null or non-Integer type.
        if (msg.length < 5 || !Integer.valueOf(1).equals(msg[0])) {
            return;
        }
        // Elements 1 to 4 must have the types cast here. A null msg[1] fails on unboxing.
        if ((Boolean) msg[1]) {
            onLoginSuccess((Integer) msg[2], (Map<String, String>) msg[3], (JSONObject) msg[4]);
        } else {
            onLoginFail((Integer) msg[2], (Map<String, String>) msg[3], (JSONObject) msg[4]);
        }
    }

    protected abstract void onLoginSuccess(int errCode, Map<String, String> ext, JSONObject data);

    protected abstract void onLoginFail(int errCode, Map<String, String> ext, JSONObject data);
}
