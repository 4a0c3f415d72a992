package com.galnotra.sdk;

import java.util.ArrayList;

/**
 * Manager 1, the pay work queue: "resetWorker", "refreshUnHandledPurchase",
 * "getUnHandledTransactions", "reConsumePurchased". The SDK process has no billing client yet, so
 * there are no purchases to refresh or consume, and no unhandled transactions.
 */
public class PayWorkQueue implements WorkerHolder {

    @Override
    public Object execute(String method, Object... args) {
        if ("getUnHandledTransactions".equals(method)) {
            return new ArrayList<String>();
        }
        return null;
    }
}
