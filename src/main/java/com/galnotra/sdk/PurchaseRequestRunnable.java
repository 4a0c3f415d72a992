/*
 * Posts the purchase params to /api/sdk/pay/purchase through the SDK's HTTPS engine, wrapping the
 * given callback in an ApiCallback that also holds the host, path and params.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

public class PurchaseRequestRunnable implements Runnable {
    final PurchaseCallback callback;
    final GooglePayManager manager;
    final Map params;

    public PurchaseRequestRunnable(GooglePayManager manager, Map map, PurchaseCallback purchaseCallback) {
        this.manager = manager;
        this.params = map;
        this.callback = purchaseCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The advertising ID is added as device_id1 only when non-empty; the params map is changed
        // in place, so the caller's map gains the entry.
        String adId = DeviceUtils.getGoogleAdId(SdkRuntime.getInstance().getContext());
        if (!TextUtils.isEmpty(adId)) {
            this.params.put("device_id1", adId);
        }
        SdkRuntime.getInstance().getHttpsEngine().post("/api/sdk/pay/purchase", this.params, new ApiCallback(this.callback, SdkConstants.Server.getHost(), "/api/sdk/pay/purchase", this.params));
    }
}
