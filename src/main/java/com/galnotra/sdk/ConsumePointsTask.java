/*
 * Runnable queued by RemoteServiceProxy.registerTagCallback that posts the prepared points
 * parameters to the consume endpoint through the runtime's HTTPS engine, with ApiCallback wrapping
 * the result handler.
 */
package com.galnotra.sdk;

import java.util.Map;

class ConsumePointsTask implements Runnable {

    final RemoteServiceProxy owner;
    final RemoteCallback callback;
    final Map params;

    ConsumePointsTask(RemoteServiceProxy remoteServiceProxy, RemoteCallback remoteCallback,
                             Map map) {
        super();
        this.owner = remoteServiceProxy;
        this.callback = remoteCallback;
        this.params = map;

    }

    public void run() {
        // The result handler receives this task, so it reaches owner and callback through these
        // final fields.
        ConsumePointsCallback callback = new ConsumePointsCallback(this);
        SdkRuntime.getInstance().getHttpsEngine().post("/api/sdk/pay/consume_lilith_points",
                this.params, new ApiCallback(callback, SdkConstants.Server.getHost(), "/api/sdk/pay/consume_lilith_points", this.params));
    }
}
