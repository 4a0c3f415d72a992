package com.galnotra.sdk;

import android.content.Context;
import android.os.Bundle;

import com.galnotra.sdk.base.model.SkuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;

/**
 * Asks Google Play for the store details of the given items of one type ("inapp" or "subs"), off
 * the calling thread. The callback gets success and the found items as the ArrayList of SkuItem
 * "skus", or failure with the billing setup's response.
 */
final class SkuQuery extends Thread {

    private final IabHelper helper;
    private final String[] skuIds;
    private final String itemType;
    private final SDKRemoteCallback callback;

    private SkuQuery(Context context, String[] skuIds, String itemType, SDKRemoteCallback callback) {
        this.helper = new IabHelper(context, false);
        // Null ids become an empty query, which is answered with success and an empty list.
        this.skuIds = skuIds == null ? new String[0] : skuIds;
        this.itemType = itemType;
        this.callback = callback;
    }

    static void start(Context context, String[] skuIds, String itemType, SDKRemoteCallback callback) {
        new SkuQuery(context, skuIds, itemType, callback).start();
    }

    @Override
    public void run() {
        helper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A setup failure reports the setup's response code with no data bundle.
                if (!result.isSuccess()) {
                    callback.onCallback(false, result.getResponse(), null);
                    return;
                }
                Inventory inventory = helper.queryInventory(true, Arrays.asList(skuIds));
                ArrayList<SkuItem> skus = new ArrayList<SkuItem>();
                // The loop walks the requested ids so results keep their order. Ids not found or
                // of the other type are dropped, and a repeated id gives a repeated item.
                for (String id : skuIds) {
                    SkuDetails details = inventory.getSkuDetails(id);
                    if (details != null && itemType.equals(details.getType())) {
                        skus.add(new SkuItem(details.getSku(), details.getType(), details.getTitle(), details.getDescription(),
                                details.getPrice(), details.getPriceCurrencyCode(), details.getPriceAmountMicros(),
                                symbolOf(details.getPriceCurrencyCode())));
                    }
                }
                Bundle data = new Bundle();
                // ArrayList is Serializable, so the list goes into the Bundle as it is.
                data.putSerializable("skus", skus);
                callback.onCallback(true, 0, data);
            }
        });
    }

    /**
     * The currency's symbol, or the code itself for an unknown currency.
     */
    private static String symbolOf(String currencyCode) {
        try {
            // This throws for an unknown or null code. The symbol follows the default locale: USD
            // gives "$" in a US locale and "US$" in many others.
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (RuntimeException e) {
            return currencyCode;
        }
    }
}
