/*
 * Reads the purchase extras from the launching intent and tries a fixed list of pay types until
 * one yields a payment strategy. It then shows a connecting dialog and starts the payment, and the
 * strategy reports back through the PayCallback methods. Every exit goes through finishWithResult:
 * no intent, no strategy, success or failure. finishWithResult reads the shared payParams map,
 * broadcasts the outcome with price, item id and pay type, then closes the activity.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

@NotifyLifeCycle
public class PayActivity extends BaseActivity implements BasePayStrategy.PayCallback {

    private final String tag = "PayActivity";
    public static final int PAY_REQUEST_CODE = 1000;
    /**
     * Order matters: createStrategy is called with each entry in turn, and the first non-null
     * result is used.
     */
    private static final PayType[] SUPPORTED_PAY_TYPES = new PayType[]{
            PayType.TYPE_GOOGLE,
            PayType.TYPE_PLAY_PHONE,
            PayType.TYPE_MY_CARD,
            PayType.TYPE_HUAWEI_ABROAD,
            PayType.TYPE_SAMSUNG
    };

    /**
     * Keys are the intent extra names and values are strings, so pay_value is kept as decimal text
     * and parsed back to an int in finishWithResult.
     */
    private final Map<String, String> payParams = new HashMap<String, String>();
    private BasePayStrategy payStrategy;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTransparentMode(true);
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // Falls back to item type 1 when the extra is absent, the same value getIntExtra would
            // return as its default.
            int type = 1;
            if (intent.hasExtra("pay_item_type")) {
                type = intent.getIntExtra("pay_item_type", 1);
            }
            if (intent.hasExtra("pay_item_id")) {
                payParams.put("pay_item_id", intent.getStringExtra("pay_item_id"));
            }
            if (intent.hasExtra("pay_value")) {
                // The int extra becomes text by concatenation, e.g. 499 becomes "499".
                payParams.put("pay_value", intent.getIntExtra("pay_value", 0) + "");
            }
            if (intent.hasExtra("pay_name")) {
                payParams.put("pay_name", intent.getStringExtra("pay_name"));
            }
            if (intent.hasExtra("pay_desc")) {
                payParams.put("pay_desc", intent.getStringExtra("pay_desc"));
            }
            if (intent.hasExtra("context")) {
                payParams.put("context", intent.getStringExtra("context"));
            }

            // use the first pay type that yields a strategy
            for (PayType t : SUPPORTED_PAY_TYPES) {
                payStrategy = LoginStrategyFactory.createStrategy(this, t, this);
                if (payStrategy != null) {
                    break;
                }
            }

            if (payStrategy != null) {
                payStrategy.setItemType(type);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The dialog stays up until onPaySuccess or onPayFailed dismisses it.
                loadingDialog = new LoadingDialog(this, true).setMessage(R.string.lilith_sdk_abroad_connecting);
                loadingDialog.show();

                // setInitInfo returns the strategy so pay() chains on it; the result arrives later
                // through this activity's callbacks.
                payStrategy.setInitInfo(payParams)
                        .pay();
                // Returning here keeps a started payment from falling into the failure broadcast
                // below.
                return;
            }
        }

        // Reached when the intent is null or no pay type produced a strategy; the broadcast then
        // carries TYPE_NONE.
        finishWithResult(false, null);
    }

    @Override
    public void onPaySuccess(int code, Map<String, String> map, BasePayStrategy strategy) {
        LogUtils.d(tag, "Pay success...");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        finishWithResult(true, strategy);
    }

    @Override
    public void onPayFailed(int code, Map<String, String> map, BasePayStrategy strategy) {
        LogUtils.d(tag, "Pay failed,errCode=" + code);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        finishWithResult(false, strategy);
    }

    /**
     * Sends the result broadcast and closes the activity; a null strategy is allowed and maps to
     * TYPE_NONE.
     */
    private void finishWithResult(boolean success, BasePayStrategy strategy) {
        // Price stays 0 when pay_value was never supplied or does not parse as an int.
        int value = 0;
        if (payParams.containsKey("pay_value")) {
            try {
                value = Integer.parseInt(payParams.get("pay_value"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(SdkConstants.BroadcastAction.getAction(this));
        intent.putExtra("type", 5);
        intent.putExtra("success", success);
        intent.putExtra("price", value);
        intent.putExtra("item_id", payParams.get("pay_item_id"));
        intent.putExtra("pay_type", strategy == null ? PayType.TYPE_NONE : strategy.getType());
        sendBroadcast(intent);

        // finish() runs only after the broadcast is sent.
        finish();
    }
}
