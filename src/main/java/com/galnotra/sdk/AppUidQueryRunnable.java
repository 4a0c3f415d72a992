/*
 * Runs on the work handler and posts the query params to the app_uid endpoint. It wraps an
 * AppUidQueryResultCallback in ApiCallback with the server host, the path and the same params.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

import java.util.Map;

class AppUidQueryRunnable implements Runnable {
    final SwitchOrLinkQueryCallback owner;
    final Map params;
    /**
     * The pre-login ext map, kept so the result callback can copy pass from it.
     */
    final Map originalParams;
    final BaseLoginStrategy strategy;

    AppUidQueryRunnable(SwitchOrLinkQueryCallback callback, Map params, Map original, BaseLoginStrategy strategy) {
        owner = callback;
        this.params = params;
        originalParams = original;
        this.strategy = strategy;
    }

    public void run() {
        AppUidQueryResultCallback callback = new AppUidQueryResultCallback(this);
        SdkRuntime.getInstance().getHttpsEngine().post("/api/sdk/account/query_appuid", params, new ApiCallback(callback, SdkConstants.Server.getHost(), "/api/sdk/account/query_appuid", params));
    }
}
