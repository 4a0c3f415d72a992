package com.galnotra.sdk;

import java.util.Map;

class ResetQuickLoginThread extends Thread {

    final RemoteServiceProxy owner;
    final RemoteCallback callback;
    final Map params;

    ResetQuickLoginThread(RemoteServiceProxy remoteServiceProxy, RemoteCallback remoteCallback,
                          Map map) {
        super();
        this.owner = remoteServiceProxy;
        this.callback = remoteCallback;
        this.params = map;

    }

    public void run() {
        ResetQuickLoginCallback callback = new ResetQuickLoginCallback(this);
        // The path is given twice, once for the post and once for the ApiCallback that wraps the
        // result handler.
        SdkRuntime.getInstance().getHttpsEngine().post("/api/sdk/account/reset_quick", this.params,
                new ApiCallback(callback, SdkConstants.Server.getHost(), "/api/sdk/account/reset_quick", this.params));
    }

}
