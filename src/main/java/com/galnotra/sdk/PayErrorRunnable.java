/*
 * Shows the on-screen reaction to a pay error code on the strategy's activity, unless the error is
 * silent or there is no activity.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

public class PayErrorRunnable implements Runnable {
    final int code;
    final boolean silent;
    final GooglePayStrategy strategy;

    public PayErrorRunnable(GooglePayStrategy strategy, boolean silent, int code) {
        this.strategy = strategy;
        this.silent = silent;
        this.code = code;
    }

    @Override // java.lang.Runnable
    public void run() {
        Activity activity = this.strategy.getActivity();
        if (activity != null && !this.silent) {
            int i = this.code;
            // -40 and -51 show nothing; -45 shows the pay-not-valid toast; -43 sends a broadcast
            // with type 18 on the SDK action; every other code goes to ErrorDispatcher.showError.
            if (i != -40) {
                if (i != -45) {
                    if (i != -43) {
                        if (i != -51) {
                            ErrorDispatcher.showError(activity, this.code);
                            return;
                        }
                        return;
                    }
                    Intent msg = new Intent(SdkConstants.Broadcast.getAction(activity));
                    msg.putExtra("type", 18);
                    activity.sendBroadcast(msg);
                    return;
                }
                // -45 is the code PurchaseLaunchRunnable reports when launchPurchaseFlow returns
                // false.
                ToastBuilder.make(activity, R.string.lilith_sdk_err_google_pay_not_valid, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
