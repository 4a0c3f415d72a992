/*
 * Delivers a stored code and parameter map to the strategy's complete listener when run; the
 * listener is not null-checked, so it must be set before this runs.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;

import java.util.Map;

public class PayCompleteRunnable implements Runnable {
    final int code;
    final Map params;
    final BasePayStrategy strategy;

    public PayCompleteRunnable(BasePayStrategy strategy, int code, Map params) {
        this.strategy = strategy;
        this.code = code;
        this.params = params;
    }

    @Override // java.lang.Runnable
    public void run() {
        BasePayStrategy.getCompleteListener(this.strategy).onPayComplete(this.code, this.params, this.strategy);
    }
}
