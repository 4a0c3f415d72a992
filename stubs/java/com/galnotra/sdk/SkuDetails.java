// Stand-in for Google Play's in-app billing: an item as the store lists it (see IabHelper; a test
// registers the items with IabHelper.addSkuDetails).
package com.galnotra.sdk;

public class SkuDetails {

    private final String itemType;
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;

    /**
     * Takes each field as an argument, while the billing helper's SkuDetails parses them from the
     * store's JSON answer.
     */
    public SkuDetails(String itemType, String sku, String title, String description, String price,
                      String priceCurrencyCode, long priceAmountMicros) {
        this.itemType = itemType;
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
