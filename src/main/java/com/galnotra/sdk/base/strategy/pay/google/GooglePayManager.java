package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.ConsumeAllRunnable;
import com.galnotra.sdk.ConsumeFilterRunnable;
import com.galnotra.sdk.GiftCardQueryCallback;
import com.galnotra.sdk.IabHelper;
import com.galnotra.sdk.IabResult;
import com.galnotra.sdk.Inventory;
import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.PaySetupRunnable;
import com.galnotra.sdk.Purchase;
import com.galnotra.sdk.PurchaseCallback;
import com.galnotra.sdk.PurchaseQueryRunnable;
import com.galnotra.sdk.PurchaseRequestRunnable;
import com.galnotra.sdk.PurchaseRestoreRunnable;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.WorkerHolder;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Google Play billing of the SDK process (manager 1, through its ManagerWrapper). It holds the
 * billing helper (set up again at each "resetWorker") and the pending purchases: purchases owned
 * on the device that the server has not delivered yet. Each purchase is verified with the server
 * (/api/sdk/pay/purchase), which lists the skus to consume. Its work runs in order on the SDK's
 * work thread.
 */
public class GooglePayManager {

    private static final String TAG = "GooglePayManager";

    /**
     * Skus the server has delivered whose consume was started. A restore leaves their in-app
     * purchases to the consume (ConsumeAllRunnable) instead of verifying them again.
     */
    private static final Set<String> consumedSkus = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Guards helper and setupDone. Every read in this class holds the read lock, so no writer can
     * replace the helper during a call.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Copy-on-write: iterating never throws while another thread adds or removes, and removing
     * inside a for-each loop is allowed.
     */
    private final List<Purchase> pendingPurchases = new CopyOnWriteArrayList<Purchase>();
    private IabHelper helper;
    /**
     * While false, queries return null and consumes are dropped, even if a helper is set.
     */
    private boolean setupDone;

    public static ReadWriteLock getLock(GooglePayManager manager) {
        return manager.lock;
    }

    public static void setSetupDone(GooglePayManager manager, boolean setupDone) {
        manager.setupDone = setupDone;
    }

    public static void setHelper(GooglePayManager manager, IabHelper helper) {
        manager.helper = helper;
    }

    public static IabHelper getHelper(GooglePayManager manager) {
        return manager.helper;
    }

    public static List<Purchase> getPendingPurchases(GooglePayManager manager) {
        return manager.pendingPurchases;
    }

    public static Set<String> getSkippedSkus() {
        return consumedSkus;
    }

    /**
     * A debug build verifies every owned purchase again.
     */
    public static boolean isSkipDisabled() {
        return SdkRuntime.getInstance().isDebug();
    }

    /**
     * Only in-app items are consumed, so only they can be left to the consume.
     */
    public static boolean isSkippable(Purchase purchase) {
        return "inapp".equals(purchase.getItemType());
    }

    /**
     * Reloads the pending purchases from the device (and verifies them when refresh is set), and
     * consumes the delivered ones.
     */
    public static void restorePurchases(GooglePayManager manager, boolean refresh) {
        // The consume is posted after the restore, so it runs once the restore task has returned
        // on the same thread.
        manager.execute(new PurchaseRestoreRunnable(manager, refresh));
        manager.execute(new ConsumeAllRunnable(manager));
    }

    /**
     * Consumes the device's purchases of delivered skus.
     */
    public static void consumeAll(GooglePayManager manager, IabHelper.ConsumeMultiFinishedListener listener) {
        // Only purchases are queried, without sku details. A null result means billing is not set
        // up, and nothing is consumed.
        Inventory inventory = manager.queryInventory(false, null);
        if (inventory == null) {
            return;
        }
        List<Purchase> delivered = new ArrayList<Purchase>();
        for (Purchase purchase : inventory.getAllPurchases()) {
            // Matched by sku, so every owned purchase of a delivered sku is consumed, not only the
            // one that was delivered.
            if (consumedSkus.contains(purchase.getSku())) {
                delivered.add(purchase);
            }
        }
        manager.consumePurchases(delivered, listener);
    }

    /**
     * Verifies the pending purchases of the given skus (all when both are null) and consumes what
     * the server lists.
     */
    public static void consumeSkus(GooglePayManager manager, IabHelper.ConsumeMultiFinishedListener listener, String[] productIds, String[] subscriptionIds) {
        String[] skus = null;
        // Both null means no filter. One null array adds nothing: {"a"} and null give {"a"}.
        if (productIds != null || subscriptionIds != null) {
            List<String> all = new ArrayList<String>();
            all.addAll(Arrays.asList(productIds == null ? new String[0] : productIds));
            all.addAll(Arrays.asList(subscriptionIds == null ? new String[0] : subscriptionIds));
            skus = all.toArray(new String[0]);
        }
        // Works on a snapshot of the pending list, so purchases added meanwhile wait for the next
        // run. The walk starts at index 0 with empty results.
        verifyPurchases(manager, new ArrayList<Purchase>(manager.pendingPurchases), new HashSet<String>(),
                new ArrayList<String>(), new ArrayList<String>(), 0, listener, skus);
    }

    /**
     * Verifies purchases[next] and, through its callback, the ones after it, one at a time; then
     * consumes the purchases whose sku the server listed and tells the game of the gift cards
     * (event 19) and points products (event 20) delivered.
     */
    public static void verifyPurchases(GooglePayManager manager, List<Purchase> purchases, Set<String> ownedSkus, List<String> giftCards, List<String> pointsProducts, int next, IabHelper.ConsumeMultiFinishedListener listener, String[] skus) {
        // Skips purchases whose sku is not asked for. At the first match it hands off to the
        // server call and returns, and the callback goes on from there.
        for (; next < purchases.size(); next++) {
            Purchase purchase = purchases.get(next);
            // An empty skus array matches nothing, whereas null matches every purchase.
            if (skus == null || Arrays.asList(skus).contains(purchase.getSku())) {
                manager.verifyPurchase(purchase, new GiftCardQueryCallback(manager, giftCards, pointsProducts, ownedSkus, purchases, next, listener, skus));
                return;
            }
        }
        // Reached only once past the last purchase. The consume is queued on the work thread,
        // while the goods events go out at once.
        manager.execute(new ConsumeFilterRunnable(manager, purchases, ownedSkus, listener));
        sendGoods(19, giftCards);
        sendGoods(20, pointsProducts);
    }

    private static void sendGoods(int type, List<String> skus) {
        // An empty list sends no broadcast.
        if (!skus.isEmpty()) {
            Intent intent = new Intent(SdkConstants.Broadcast.getAction(SdkRuntime.getInstance().getContext()));
            intent.putExtra("type", type);
            intent.putExtra("goods_skus", skus.toArray(new String[0]));
            SdkRuntime.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Runs the task on the SDK's work thread, after the billing work posted before it.
     */
    public void execute(Runnable task) {
        SdkRuntime.getInstance().getThreadManager().getWorkHandler().post(task);
    }

    /**
     * Sends the purchase to the server (on the work thread); the answer goes to the callback.
     */
    public void verifyPurchase(Purchase purchase, PurchaseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Without a current user, the request goes without app_uid and app_token.
        User user = ((LoginSession) SdkRuntime.getInstance().getManager(0)).getCurrentUser();
        if (user != null) {
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
        }
        // Base info is filled before the purchase fields, so item_type, purchase_data and
        // signature always hold this purchase's values.
        SdkRuntime.getInstance().fillBaseInfo(params);
        params.put("item_type", purchase.getItemType());
        params.put("purchase_data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        execute(new PurchaseRequestRunnable(this, params, callback.setPurchase(purchase, params)));
    }

    /**
     * The launch fails (false) when billing is not set up or another purchase flow is running.
     * The developer payload carries the encoded pay context and the account's hash.
     */
    public boolean launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, IabHelper.PurchaseFinishedListener listener, String payload, String accountHash) {
        // Held for the whole launch, so a setup cannot swap the helper in the middle. Several
        // readers may hold it at once.
        lock.readLock().lock();
        try {
            if (!setupDone || helper == null) {
                return false;
            }
            // For example, payload "p1" and hash "h1" give {"context":"p1","sign":"h1"}. A null
            // value leaves its key out.
            String developerPayload = new JSONObject().put("context", payload).put("sign", accountHash).toString();
            helper.launchPurchaseFlow(activity, sku, itemType, requestCode, listener, developerPayload);
            return true;
        } catch (JSONException | RuntimeException e) {
            // Any RuntimeException from the helper is logged and turned into false instead of
            // reaching the caller.
            LogUtils.w(TAG, "warning:", e);
            return false;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        lock.readLock().lock();
        try {
            // Without a helper, the result is dropped.
            if (helper != null) {
                helper.handleActivityResult(requestCode, resultCode, data);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void endAsyncOperation() {
        lock.readLock().lock();
        try {
            if (helper != null) {
                helper.flagEndAsync();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Null when billing is not set up.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> skus) {
        lock.readLock().lock();
        try {
            // The query runs under the read lock, so a writer waits until it returns.
            return setupDone && helper != null ? helper.queryInventory(querySkuDetails, skus) : null;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void consumeAsync(final Purchase purchase, final IabHelper.ConsumeFinishedListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The helper is looked up when the task runs, not when it is posted, so a reset
                // queued in between is seen.
                IabHelper current = getCurrentHelper();
                if (current == null) {
                    // With billing not set up, the consume is dropped and the listener is never
                    // called.
                    return;
                }
                current.consumeAsync(purchase, new IabHelper.ConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase consumed, IabResult result) {
                        // Bookkeeping runs before the caller's listener, so the listener already
                        // sees the sku and pending purchase removed.
                        if (result.isSuccess()) {
                            onConsumeSuccess(consumed);
                        } else {
                            onConsumeFailed(consumed);
                        }
                        if (listener != null) {
                            listener.onConsumeFinished(consumed, result);
                        }
                    }
                });
            }
        });
    }

    public void consumePurchases(List<Purchase> purchases, IabHelper.ConsumeMultiFinishedListener listener) {
        IabHelper current = getCurrentHelper();
        if (current != null && !purchases.isEmpty()) {
            // Runs on the caller's thread. The pending list and consumed skus are not updated
            // here. With an empty list the listener is never called.
            current.consumeAsync(purchases, listener);
        }
    }

    private IabHelper getCurrentHelper() {
        lock.readLock().lock();
        try {
            // Null until setup is done, even if a helper is already set.
            return setupDone ? helper : null;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void onConsumeSuccess(Purchase purchase) {
        LogUtils.d(TAG, "consumed " + purchase.getSku());
        // Once its sku is removed, a later restore verifies new purchases of that sku again
        // instead of leaving them to the consume.
        consumedSkus.remove(purchase.getSku());
        for (Purchase pending : pendingPurchases) {
            // Matched by purchase token, the same key addPendingPurchase uses to keep out
            // duplicates.
            if (pending.getToken().equals(purchase.getToken())) {
                pendingPurchases.remove(pending);
            }
        }
    }

    public void onConsumeFailed(Purchase purchase) {
        LogUtils.w(TAG, "consume failed, sku = " + purchase.getSku());
    }

    public void recordConsumedSku(String sku) {
        // The set is static, so it is shared by every manager and kept across helper resets.
        consumedSkus.add(sku);
    }

    public void addPendingPurchase(Purchase purchase) {
        // A purchase whose token is already pending is ignored, so a repeated restore adds nothing
        // twice.
        for (Purchase pending : pendingPurchases) {
            if (pending.getToken().equals(purchase.getToken())) {
                return;
            }
        }
        pendingPurchases.add(purchase);
    }

    /**
     * Verifies every pending purchase and consumes what the server lists.
     */
    public void processPendingPurchases() {
        execute(new PurchaseQueryRunnable(this, null, null));
    }

    /**
     * The purchase data of each pending purchase.
     */
    public List<String> getUnHandledTransactions() {
        // A new list on each call; changing it does not change the pending purchases.
        List<String> transactions = new ArrayList<String>();
        for (Purchase pending : pendingPurchases) {
            transactions.add(pending.getOriginalJson());
        }
        return transactions;
    }

    /**
     * The pay work queue of the SDK process (manager 1): "resetWorker" sets billing up again,
     * "refreshUnHandledPurchase" verifies and consumes what the device owns,
     * "reConsumePurchased" (after a login) retries the consume of delivered purchases,
     * "getUnHandledTransactions" gives the pending purchases' data.
     */
    public static class ManagerWrapper implements WorkerHolder {

        public final GooglePayManager manager;

        public ManagerWrapper(GooglePayManager manager) {
            this.manager = manager;
        }

        @Override
        public Object execute(String method, Object... args) {
            // Each method only posts work and returns null, except getUnHandledTransactions, which
            // answers at once.
            if ("resetWorker".equals(method)) {
                manager.execute(new PaySetupRunnable(manager));
            } else if ("refreshUnHandledPurchase".equals(method)) {
                restorePurchases(manager, true);
            } else if ("reConsumePurchased".equals(method)) {
                manager.execute(new ConsumeAllRunnable(manager));
            } else if ("getUnHandledTransactions".equals(method)) {
                // Read now rather than on the work thread, so purchases still being restored may
                // be missing.
                return manager.getUnHandledTransactions();
            }
            // Unknown method names are ignored.
            return null;
        }
    }
}
