package com.galnotra.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 2: binds another login type to the current account (request 2). The strategy's bind
 * data already carries is_reg=0, app_uid and app_token.
 */
public class BindExecutor extends RequestHandler {

    public void bind(Map<String, String> map, Bundle bundle) {
        Map<String, String> params = new HashMap<>();
        // Base info goes in first, so same-named entries from the caller's map overwrite it.
        SdkRuntime.getInstance().fillBaseInfo(params);
        if (map != null) {
            params.putAll(map);
        }
        sendRequest(2, params, bundle);
    }

    @Override
    protected void handleResponse(int reqCode, Map<String, String> map, Bundle bundle, boolean ret, int errCode, JSONObject allInfo) {
        // This handler sends no notification for other request codes.
        if (reqCode == 2) {
            notifyResult(reqCode, ret, errCode, map, allInfo);
        }
    }
}
