// Stand-in for Google Play's in-app billing: what IabHelper.queryInventory answers, the items the
// device owns and the store's details of the skus asked for.
package com.galnotra.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    final List<Purchase> purchases = new ArrayList<Purchase>();
    final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }

    /** Null when the store has no such item. */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
