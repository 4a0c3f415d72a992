/*
 * Handles one server reply in the purchase verification loop. It pulls gift-card and
 * points-product values out of each JSON string in the result set and adds the raw results to the
 * owned set on success. It then calls GooglePayManager.verifyPurchases again with the retry count
 * raised by one. The lists and set are the same objects handed back to verifyPurchases, so entries
 * accumulate across rounds.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardQueryCallback extends PurchaseCallback {
    final IabHelper.ConsumeMultiFinishedListener listener;
    final GooglePayManager manager;
    final List giftCards;
    final List pointsProducts;
    final Set ownedItems;
    final List pendingPurchases;
    /**
     * Number of rounds done so far; each reply passes retryCount + 1 on, so verifyPurchases can
     * see how many attempts have been made.
     */
    final int retryCount;
    final String[] productIds;

    public GiftCardQueryCallback(GooglePayManager manager, List giftCards, List pointsProducts, Set ownedItems, List pendingPurchases, int retryCount, IabHelper.ConsumeMultiFinishedListener consumeMultiFinishedListener, String[] productIds) {
        this.manager = manager;
        this.giftCards = giftCards;
        this.pointsProducts = pointsProducts;
        this.ownedItems = ownedItems;
        this.pendingPurchases = pendingPurchases;
        this.retryCount = retryCount;
        this.listener = consumeMultiFinishedListener;
        this.productIds = productIds;
    }

    @Override // com.galnotra.sdk.PurchaseCallback
    protected void onPurchaseResult(Purchase mPurchase, Map<String, String> map, Bundle bundle, boolean isSuccess, int rspCode, Set<String> results) {
        if (results != null && results.size() > 0) {
            for (String result : results) {
                try {
                    // A string that is not valid JSON throws JSONException, which is only logged,
                    // so one bad entry does not stop the remaining entries from being read.
                    JSONObject jSONObject = new JSONObject(result);
                    if (jSONObject.has("google_gift_card")) {
                        String giftCard = jSONObject.getString("google_gift_card");
                        if (!TextUtils.isEmpty(giftCard)) {
                            this.giftCards.add(giftCard);
                        }
                    }
                    if (jSONObject.has("google_points_product")) {
                        String pointsProduct = jSONObject.getString("google_points_product");
                        if (!TextUtils.isEmpty(pointsProduct)) {
                            this.pointsProducts.add(pointsProduct);
                        }
                    }
                } catch (JSONException e6) {
                    e6.printStackTrace();
                }
            }
        }
        // On success the raw result strings, not the parsed fields, are added to ownedItems; a
        // null ownedItems skips this step.
        if (isSuccess && results != null && this.ownedItems != null) {
            this.ownedItems.addAll(results);
        }
        // Reached whether or not the reply succeeded, so a failed reply still starts the next
        // verification round.
        GooglePayManager.verifyPurchases(this.manager, this.pendingPurchases, this.ownedItems, this.giftCards, this.pointsProducts, this.retryCount + 1, this.listener, this.productIds);
    }
}
