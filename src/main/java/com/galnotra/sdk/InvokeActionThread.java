/*
 * A thread that posts the given params to the verify endpoint and acts as its own HTTP callback.
 * It turns the answer into a single sendResult call on the owner, and the extras bundle goes back
 * with every outcome.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

/**
 * Sends a GeeTest/verify action (RemoteServiceProxy.invokeWithBundle) to the server and hands the
 * outcome to the caller's RemoteCallback.
 */
class InvokeActionThread extends Thread implements HttpClient.HttpResultCallback {

    private static final String PATH = "/api/sdk/verify/geetest";

    final RemoteServiceProxy owner;
    final int action;
    final RemoteCallback callback;
    final Map params;
    final Bundle extras;

    InvokeActionThread(RemoteServiceProxy remoteServiceProxy, int action, RemoteCallback remoteCallback,
                       Map map, Bundle bundle) {
        super();
        this.owner = remoteServiceProxy;
        this.action = action;
        this.callback = remoteCallback;
        this.params = map;
        this.extras = bundle;
    }

    public void run() {
        // Passes itself as the callback, so onResponse or onError below reports the answer.
        SdkRuntime.getInstance().getHttpsEngine().post(PATH, this.params, this);
    }

    @Override
    public void onResponse(int code, String content, Bundle headers) {
        HttpClient.JsonResponse response = HttpClient.JsonResponse.parse(content);
        if (null == response) {
            // A body that is not a JSON object is reported as -1.
            owner.sendResult(callback, false, -1, "Err unknown", extras);
        } else if (!response.isSuccess()) {
            // The envelope's own code and message are passed through unchanged.
            owner.sendResult(callback, false, response.getCode(), response.getMessage(), extras);
        } else {
            owner.sendResult(callback, true, 0, "Success", extras);
        }
    }

    @Override
    public void onError(int statusCode, Exception ex, Bundle headers) {
        // Every HTTP or network failure becomes -2, whatever statusCode is.
        owner.sendResult(callback, false, -2, "Network err", extras);
    }
}
