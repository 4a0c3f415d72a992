package com.galnotra.sdk;

import android.os.Bundle;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The server's answer to a purchase verification (/api/sdk/pay/purchase) for one purchase. The
 * answer's data lists under "skus" what to consume: skus, or objects that name a gift card
 * ("google_gift_card") or a points product ("google_points_product"); each is handed on as a
 * string. rspCode is the server's code, -1 for an unreadable answer, -2 for a network error.
 */
public abstract class PurchaseCallback implements HttpClient.HttpResultCallback {

    /**
     * Both fields are null in results when setPurchase was not called.
     */
    private Purchase purchase;
    private Map<String, String> params;

    /**
     * The purchase and the params sent for it; returns this callback.
     */
    public PurchaseCallback setPurchase(Purchase purchase, Map<String, String> params) {
        this.purchase = purchase;
        this.params = params;
        return this;
    }

    @Override
    public void onResponse(int code, String body, Bundle headers) {
        HttpClient.JsonResponse response = HttpClient.JsonResponse.parse(body);
        // An unreadable body reports -1 with no results, and the HTTP code is ignored.
        if (response == null) {
            onPurchaseResult(purchase, params, headers, false, -1, null);
            return;
        }
        // A set, so a sku listed twice is handed on once.
        Set<String> results = new HashSet<String>();
        JSONArray skus = response.getData() == null ? null : response.getData().optJSONArray("skus");
        // For any parsed answer, a missing "skus" gives an empty set, not null.
        for (int i = 0; skus != null && i < skus.length(); i++) {
            // optString turns an object entry into its JSON text.
            results.add(skus.optString(i));
        }
        onPurchaseResult(purchase, params, headers, response.isSuccess(), response.getCode(), results);
    }

    @Override
    public void onError(int code, Exception e, Bundle headers) {
        // A network error reports -2 and null results.
        onPurchaseResult(purchase, params, headers, false, -2, null);
    }

    protected abstract void onPurchaseResult(Purchase purchase, Map<String, String> params, Bundle bundle, boolean isSuccess, int rspCode, Set<String> results);
}
