/*
 * Starts the billing purchase flow for the pay_item_id in the strategy's params, with request code
 * 1000 and the strategy's purchase listener. It reports -45 if the flow does not start and -1 if
 * there is no pay manager.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

public class PurchaseLaunchRunnable implements Runnable {
    final String productId;
    final GooglePayStrategy strategy;

    public PurchaseLaunchRunnable(GooglePayStrategy strategy, String productId) {
        this.strategy = strategy;
        this.productId = productId;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (GooglePayStrategy.getPayManager(this.strategy) != null) {
            // Item type 2 buys a subscription; any other value buys an in-app item.
            String itemType = GooglePayStrategy.getItemType(this.strategy) == 2 ? "subs" : "inapp";
            // The context entry of the pay params is encoded by PayContextEncoder and passed to
            // launchPurchaseFlow along with the productId.
            String encodePayContext = PayContextEncoder.encode(GooglePayStrategy.getPayParams(this.strategy).get("context"));
            if (!GooglePayStrategy.getPayManager(this.strategy).launchPurchaseFlow(this.strategy.getActivity(), GooglePayStrategy.getPayParams(this.strategy).get("pay_item_id"), itemType, 1000, GooglePayStrategy.getPurchaseListener(this.strategy), encodePayContext, this.productId)) {
                this.strategy.notifyPayResult(false, -45, GooglePayStrategy.getPayParams(this.strategy));
                GooglePayStrategy.getPayManager(this.strategy).endAsyncOperation();
                return;
            }
            return;
        }
        this.strategy.notifyPayResult(false, -1, GooglePayStrategy.getPayParams(this.strategy));
    }
}
