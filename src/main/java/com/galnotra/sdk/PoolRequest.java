package com.galnotra.sdk;

import java.util.Map;

/**
 * Asks the SDK server for the QR code of the app's pool (LilithSDK.generateQRCode). Posted to the
 * main thread; the request itself runs on the runtime's executor.
 */
class PoolRequest implements Runnable {

    static final String PATH = "/api/sdk/pool/qrcode";

    final SdkRuntime owner;
    final Map<String, String> params;
    final PoolCallback callback;

    PoolRequest(SdkRuntime sdkRuntime, Map<String, String> map, PoolCallback poolCallback) {
        this.owner = sdkRuntime;
        this.params = map;
        this.callback = poolCallback;
    }

    @Override
    public void run() {
        // run is called on the main thread, so the blocking post is moved to the executor.
        this.owner.getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // ApiCallback gets the host, the path and the params along with the result
                // callback.
                owner.getHttpsEngine().post(PATH, params,
                        new ApiCallback(callback, SdkConstants.Server.getHost(), PATH, params));
            }
        });
    }
}
