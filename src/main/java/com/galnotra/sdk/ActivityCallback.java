package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * A screen's listener for bind results (request 2). Registered with
 * SdkRuntime.registerListener; the bind handler's notifyResult dispatches
 * {2, success, errCode, params, response}, which this hands to onSuccess or onFail.
 */
public abstract class ActivityCallback implements EventListener {

    @Override
    public void onEvent(Object[] msg) {
        // Ignores short messages and any request code other than 2, so this listener can sit
        // beside others.
        if (msg.length < 5 || !Integer.valueOf(2).equals(msg[0])) {
            return;
        }
        // The casts assume the dispatched order. A null success flag would throw on unboxing.
        if ((Boolean) msg[1]) {
            onSuccess((Integer) msg[2], (Map<String, String>) msg[3], (JSONObject) msg[4]);
        } else {
            onFail((Integer) msg[2], (Map<String, String>) msg[3], (JSONObject) msg[4]);
        }
    }

    protected abstract void onSuccess(int errCode, Map<String, String> ext, JSONObject data);

    protected abstract void onFail(int errCode, Map<String, String> ext, JSONObject data);
}
