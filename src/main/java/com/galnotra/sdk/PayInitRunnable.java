package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;

import java.util.Map;

/**
 * Passes the init result code and params to the strategy's init listener.
 */
public class PayInitRunnable implements Runnable {
    final int code;
    final Map params;
    final BasePayStrategy strategy;

    public PayInitRunnable(BasePayStrategy strategy, int code, Map params) {
        this.strategy = strategy;
        this.code = code;
        this.params = params;
    }

    @Override // java.lang.Runnable
    public void run() {
        BasePayStrategy.getInitListener(this.strategy).onPayInit(this.code, this.params, this.strategy);
    }
}
