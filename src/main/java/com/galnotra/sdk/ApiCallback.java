package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;

/**
 * Wraps the result callback of an HttpClient.post; failures are logged with the host and path the
 * caller named. The params are not logged (they carry the user's token).
 */
class ApiCallback implements HttpClient.HttpResultCallback {

    private final HttpClient.HttpResultCallback callback;
    private final String host;
    private final String path;

    /**
     * params is accepted but not stored, so it can never reach the log.
     */
    ApiCallback(HttpClient.HttpResultCallback callback, String host, String path, Map params) {
        this.callback = callback;
        this.host = host;
        this.path = path;
    }

    @Override
    public void onResponse(int code, String body, Bundle headers) {
        callback.onResponse(code, body, headers);
    }

    @Override
    public void onError(int code, Exception e, Bundle headers) {
        // Only the code, host, path and exception are logged, and the wrapped callback still gets
        // the error.
        LogUtils.re("ApiCallback", "request failed, code = " + code + ", host = " + host + ", path = " + path
                + ", error = " + e);
        callback.onError(code, e, headers);
    }
}
