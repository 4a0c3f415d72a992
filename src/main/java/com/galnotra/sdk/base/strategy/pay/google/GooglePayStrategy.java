package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.app.AlertDialog;

import com.galnotra.sdk.ActivityResultHandler;
import com.galnotra.sdk.GooglePayResultHandler;
import com.galnotra.sdk.HashUtil;
import com.galnotra.sdk.IabHelper;
import com.galnotra.sdk.IabPurchaseListener;
import com.galnotra.sdk.Inventory;
import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.PayCancelListener;
import com.galnotra.sdk.PayDialogClickListener;
import com.galnotra.sdk.PayErrorRunnable;
import com.galnotra.sdk.Purchase;
import com.galnotra.sdk.PurchaseLaunchRunnable;
import com.galnotra.sdk.PurchaseResultCallback;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.ValidatorUtils;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.Map;
import java.util.UUID;

/**
 * Pay with Google Play: the purchase flow (request 1000) for pay_item_id, its result through the
 * SDK screens' activity results, verification with the server, then the consume. Without billing
 * the player is told so in a dialog; closing it fails the pay with -51.
 */
public class GooglePayStrategy extends BasePayStrategy {

    private final IabHelper.PurchaseFinishedListener purchaseListener = new IabPurchaseListener(this);
    /**
     * Each strategy instance gets its own random id for its result handler. The handler is
     * registered in initPay and released in notifyPayResult.
     */
    private final ActivityResultHandler resultHandler = new GooglePayResultHandler(this, UUID.randomUUID().toString());
    private GooglePayManager payManager;

    public GooglePayStrategy(Activity activity, PayType type, PayCallback callback) {
        super(activity, type, callback);
    }

    /**
     * These static accessors let the listener and runnable classes in com.galnotra.sdk reach this
     * strategy's state.
     */
    public static Map<String, String> getPayParams(GooglePayStrategy strategy) {
        return strategy.payParams;
    }

    public static GooglePayManager getPayManager(GooglePayStrategy strategy) {
        return strategy.payManager;
    }

    public static int getItemType(GooglePayStrategy strategy) {
        return strategy.itemType;
    }

    public static IabHelper.PurchaseFinishedListener getPurchaseListener(GooglePayStrategy strategy) {
        return strategy.purchaseListener;
    }

    public static ActivityResultHandler getResultHandler(GooglePayStrategy strategy) {
        return strategy.resultHandler;
    }

    /**
     * Sends the purchase to the server; false when it cannot be sent.
     */
    public static boolean verifyPurchase(GooglePayStrategy strategy, Purchase purchase, IabHelper.ConsumeFinishedListener consumeListener, Runnable onSuccess, Runnable onFailure) {
        // payManager stays null until initPay has run. Returning false leaves the caller to handle
        // an unsent purchase.
        if (strategy.payManager == null || purchase == null) {
            return false;
        }
        strategy.payManager.verifyPurchase(purchase, new PurchaseResultCallback(strategy, onSuccess, consumeListener, onFailure));
        return true;
    }

    /**
     * Consumes the device's purchase of the sku, looked up in the inventory (queried when null);
     * onMissing runs when there is none. False when billing is not there.
     */
    public static boolean consumeOwnedItem(GooglePayStrategy strategy, final String sku, final IabHelper.ConsumeFinishedListener listener, final Inventory inventory, final Runnable onMissing) {
        final GooglePayManager manager = strategy.payManager;
        if (manager == null || sku == null) {
            return false;
        }
        // The inventory lookup runs through manager.execute, not on the caller's thread. onMissing
        // runs there too, so it must not be null when nothing matches.
        manager.execute(new Runnable() {
            @Override
            public void run() {
                Inventory owned = inventory != null ? inventory : manager.queryInventory(false, null);
                if (owned != null) {
                    for (Purchase purchase : owned.getAllPurchases()) {
                        // Only the first purchase with this sku is consumed. sku is non-null here,
                        // so a purchase with a null sku simply does not match.
                        if (sku.equals(purchase.getSku())) {
                            manager.consumeAsync(purchase, listener);
                            return;
                        }
                    }
                }
                onMissing.run();
            }
        });
        return true;
    }

    /**
     * Starts the purchase flow on the main thread; accountHash goes into its developer payload.
     */
    public static void launchPurchase(GooglePayStrategy strategy, String accountHash) {
        // Posted to the main handler, so it runs on the main thread even when called from the
        // manager's worker.
        strategy.mainHandler.post(new PurchaseLaunchRunnable(strategy, accountHash));
    }

    @Override
    protected void initPay() {
        // getManager(1) must return a ManagerWrapper, or this cast throws. The handler is added
        // before the query so activity results reach it.
        payManager = ((GooglePayManager.ManagerWrapper) SdkRuntime.getInstance().getManager(1)).manager;
        SdkRuntime.getInstance().addResultHandler(resultHandler);
        payManager.execute(new Runnable() {
            @Override
            public void run() {
                // A null inventory is taken as billing being unavailable. notifyPayInit is then
                // called on the manager's worker thread, and the dialog is posted to the main
                // thread.
                if (payManager.queryInventory(false, null) != null) {
                    notifyPayInit(0, payParams);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUnavailable();
                        }
                    });
                }
            }
        });
    }

    private void showUnavailable() {
        Activity activity = getActivity();
        AlertDialog dialog = ValidatorUtils.createAlertDialogBuilder(activity)
                .setMessage(R.string.lilith_sdk_err_google_pay_not_valid)
                .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, new PayDialogClickListener(this))
                .setOnCancelListener(new PayCancelListener(this))
                .create();
        dialog.show();
    }

    @Override
    protected void startPay() {
        User user = ((LoginSession) SdkRuntime.getInstance().getManager(0)).getCurrentUser();
        // With no logged-in user the payload is an empty string, not a hash.
        launchPurchase(this, user == null ? "" : accountHash(this, user));
    }

    /**
     * The hash of "uid-appId" that goes into a purchase's developer payload.
     */
    public static String accountHash(GooglePayStrategy strategy, User user) {
        // A missing app id config gives null, and concatenation turns it into the text "null". For
        // example, uid 42 with app id "abc" hashes "42-abc".
        String appId = AppUtils.getConfigValue(strategy.getActivity(), "lilith_sdk_app_id", null);
        return HashUtil.hash(user.getAppUid() + "-" + appId);
    }

    /**
     * The pay is over: its result handler is released and a failure is shown to the player.
     */
    @Override
    public void notifyPayResult(boolean success, int code, Map<String, String> params) {
        // The handler is released before the callback, so no later activity result reaches this
        // pay. A failure is shown to the player; a success shows nothing here.
        resultHandler.release();
        if (!success) {
            mainHandler.post(new PayErrorRunnable(this, false, code));
        }
        super.notifyPayResult(success, code, params);
    }
}
