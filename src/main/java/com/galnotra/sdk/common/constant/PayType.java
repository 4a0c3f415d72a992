/*
 * Lists the payment methods with the integer code each one sends to the server; a constant carries
 * nothing beyond that code.
 */
package com.galnotra.sdk.common.constant;

/**
 * 支付方式。payType 是下单请求里的 pay_type 值，TYPE_NONE 表示没有支付方式。
 */
public enum PayType {
    TYPE_NONE(-1),
    TYPE_GOOGLE(1),
    TYPE_PLAY_PHONE(2),
    TYPE_MY_CARD(3),
    TYPE_HUAWEI_ABROAD(4),
    TYPE_SAMSUNG(5),
    TYPE_ALI(6),
    TYPE_WECHAT(7),
    TYPE_UNION(8),
    TYPE_PAYSSION(9),
    TYPE_PAYPAL(10);

    private final int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
