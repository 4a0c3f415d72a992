package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.PayCompleteRunnable;
import com.galnotra.sdk.PayInitRunnable;
import com.galnotra.sdk.StrategyBase;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

/**
 * A pay channel. pay() starts its init; once the channel reports it ready (code 0) the payment is
 * started, otherwise the pay fails with the init's code. The result goes to the PayCallback (the
 * pay screen) on the main thread: success with code 0, failure with the channel's code.
 */
public abstract class BasePayStrategy extends StrategyBase<BasePayStrategy.PayCallback, PayType> {

    /**
     * pay_item_id, pay_value, pay_name, pay_desc, context.
     */
    protected final Map<String, String> payParams = new HashMap<String, String>();

    /**
     * 1 a one-time product, 2 a subscription.
     */
    protected int itemType = 1;

    /**
     * Bound to the main looper, so the init and complete listeners run on the main thread whatever
     * thread reports.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final PayListener initListener = new PayListener() {
        @Override
        public void onPayInit(int code, Map<String, String> params, BasePayStrategy strategy) {
            // Any code but 0 ends the pay with that code, and startPay is never called.
            if (code == 0) {
                startPay();
            } else {
                notifyPayResult(false, code, params);
            }
        }

        @Override
        public void onPayComplete(int code, Map<String, String> params, BasePayStrategy strategy) {
        }
    };

    private final PayListener completeListener = new PayListener() {
        @Override
        public void onPayInit(int code, Map<String, String> params, BasePayStrategy strategy) {
        }

        @Override
        public void onPayComplete(int code, Map<String, String> params, BasePayStrategy strategy) {
            // Only code 0 counts as success. notifyPayResult sends 0 for every success, whatever
            // code was passed.
            if (code == 0) {
                callback.onPaySuccess(code, params, strategy);
            } else {
                callback.onPayFailed(code, params, strategy);
            }
        }
    };

    public BasePayStrategy(Activity activity, PayType type, PayCallback callback) {
        super(activity, type, callback);
    }

    public static PayListener getInitListener(BasePayStrategy strategy) {
        return strategy.initListener;
    }

    public static PayListener getCompleteListener(BasePayStrategy strategy) {
        return strategy.completeListener;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public BasePayStrategy setInitInfo(Map<String, String> params) {
        // Adds to the existing params: keys already set are replaced and none are removed. A null
        // map throws NullPointerException.
        payParams.putAll(params);
        return this;
    }

    public void pay() {
        initPay();
    }

    /**
     * Readies the channel, then reports with notifyPayInit.
     */
    protected abstract void initPay();

    /**
     * Starts the payment on the ready channel (main thread); it ends with notifyPayResult.
     */
    protected abstract void startPay();

    protected void notifyPayInit(int code, Map<String, String> params) {
        mainHandler.post(new PayInitRunnable(this, code, params));
    }

    public void notifyPayResult(boolean success, int code, Map<String, String> params) {
        // A failure must carry a non-zero code. Only the code is posted, and 0 is read as success.
        mainHandler.post(new PayCompleteRunnable(this, success ? 0 : code, params));
    }

    public interface PayCallback {
        void onPaySuccess(int code, Map<String, String> params, BasePayStrategy strategy);

        void onPayFailed(int code, Map<String, String> params, BasePayStrategy strategy);
    }

    public interface PayListener {
        void onPayInit(int code, Map<String, String> params, BasePayStrategy strategy);

        void onPayComplete(int code, Map<String, String> params, BasePayStrategy strategy);
    }
}
