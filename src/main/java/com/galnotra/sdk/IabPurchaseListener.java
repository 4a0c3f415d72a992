/*
 * Maps the outcome of a billing purchase flow to a pay result on the strategy. A successful
 * purchase is sent for server verification, with PurchaseSuccessRunnable reporting success and
 * PurchaseFailRunnable reporting failure. A failed purchase is mapped to an error code by its
 * response. An already-owned item (response 7) is consumed first, after which
 * OwnedItemConsumeListener relaunches the purchase or OwnedItemConsumeFailRunnable reports -43.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LogUtils;

public class IabPurchaseListener implements IabHelper.PurchaseFinishedListener {
    final GooglePayStrategy strategy;

    public IabPurchaseListener(GooglePayStrategy strategy) {
        this.strategy = strategy;
    }

    @Override // com.galnotra.sdk.IabHelper.PurchaseFinishedListener
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        User user;
        if (result != null) {
            // The user is read from manager 0 of SdkRuntime, cast to LoginSession, and handed to
            // the runnables and listener that act later.
            user = ((LoginSession) SdkRuntime.getInstance().getManager(0)).getUser();
            LogUtils.d("GooglePayStrategy", "onIabPurchaseFinished, response = " + result.getResponse() + ", message = " + result.getMessage());
            if (result.isSuccess()) {
                PurchaseSuccessRunnable rspCheckCallback = new PurchaseSuccessRunnable(this);
                PurchaseFailRunnable errorHandlingRunnable = new PurchaseFailRunnable(this, user);
                // A false return reports -1 at once; on true nothing is reported here and the
                // outcome is left to the two runnables.
                if (GooglePayStrategy.verifyPurchase(this.strategy, purchase, null, rspCheckCallback, errorHandlingRunnable)) {
                    LogUtils.d("GooglePayStrategy", "onIabPurchaseFinished, Purchase = " + purchase.toString() + "sign = " + purchase.getSignature());
                } else {
                    this.strategy.notifyPayResult(false, -1, GooglePayStrategy.getPayParams(this.strategy));
                    return;
                }
            } else {
                switch (result.getResponse()) {
                    // Responses 1 and -1005 both map to -40, 4 maps to -44 and any unlisted
                    // response to -1; 4 and unlisted responses are logged with the pay type when
                    // one is set.
                    case 1:
                        this.strategy.notifyPayResult(false, -40, GooglePayStrategy.getPayParams(this.strategy));
                        return;
                    case 4:
                        if (this.strategy.getType() != null) {
                            LogUtils.re(((PayType) this.strategy.getType()).name(), "Pay failed, errCode = " + result.getResponse());
                        }
                        this.strategy.notifyPayResult(false, -44, GooglePayStrategy.getPayParams(this.strategy));
                        return;
                    case 7:
                        // Response 7: the owned item named by pay_item_id is consumed so that the
                        // purchase can be launched again.
                        IabHelper.ConsumeFinishedListener consumeListener = new OwnedItemConsumeListener(this, user);
                        Runnable errLsn = new OwnedItemConsumeFailRunnable(this);
                        if (!GooglePayStrategy.consumeOwnedItem(this.strategy, (String) GooglePayStrategy.getPayParams(this.strategy).get("pay_item_id"), consumeListener, null, errLsn)) {
                            // If the consume cannot start, the fail runnable reports -43
                            // straight away.
                            errLsn.run();
                            return;
                        }
                        return;
                    case -1005:
                        this.strategy.notifyPayResult(false, -40, GooglePayStrategy.getPayParams(this.strategy));
                        return;
                    default:
                        if (this.strategy.getType() != null) {
                            LogUtils.re(((PayType) this.strategy.getType()).name(), "Pay failed, errCode = " + result.getResponse());
                        }
                        this.strategy.notifyPayResult(false, -1, GooglePayStrategy.getPayParams(this.strategy));
                        return;
                }
            }
        } else {
            // A null result gives -1 with no logging.
            this.strategy.notifyPayResult(false, -1, GooglePayStrategy.getPayParams(this.strategy));
        }
    }
}
