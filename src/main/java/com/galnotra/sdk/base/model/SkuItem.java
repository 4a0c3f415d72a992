/*
 * Holds one store product's details, which cannot change after construction. It is Serializable,
 * so it can be put in an Intent or Bundle.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * 商店商品信息，type 为 "inapp" 或 "subs"，price 为格式化后的价格，priceAmountMicros 为以百万分之一计的价格
 */
public class SkuItem implements Serializable {

    /**
     * Fixed, so serialized instances stay readable as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All values are stored as given, with no checks, so any string may be null.
     */
    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    private final String price;
    private final String currency;
    /**
     * In micros: a price of 0.99 is 990000; divide by 1,000,000 to get the amount.
     */
    private final long priceAmountMicros;
    private final String sdkConvertSymbol;

    public SkuItem(String sku, String type, String title, String description, String price, String currency,
                   long priceAmountMicros, String sdkConvertSymbol) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currency = currency;
        this.priceAmountMicros = priceAmountMicros;
        this.sdkConvertSymbol = sdkConvertSymbol;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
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

    public String getCurrency() {
        return currency;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getSdkConvertSymbol() {
        return sdkConvertSymbol;
    }
}
