// Stand-in for Google Play's in-app billing (the billing v3 helper the SDK keeps in its own
// package, and the Play Store's billing service and purchase screen behind it). It keeps this
// device's Play Store records: the items owned (bought and not consumed yet), the payments a test
// has set up, and the store's item details. Setup succeeds at once. A purchase flow ends the way
// the purchase screen would, through the activity's onActivityResult on the main thread: cancelled
// by the player, unless a test's own call (setNextPurchase) has set a payment for that item; an
// item still owned is answered "already owned" (7). Consuming removes an owned item, unless a test
// has Play refuse it (refuseConsumes). Nothing is paid and nothing leaves the machine.
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /** IABHELPER_USER_CANCELLED: the purchase screen was closed without paying. */
    private static final int USER_CANCELLED = -1005;

    /** The device's owned items by sku. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    /** Payments set up by a test, by sku: {order id, token}. */
    private static final Map<String, String[]> payments = new LinkedHashMap<String, String[]>();
    private static final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
    /** Consumes Play refuses, set by a test, by sku: how many of the next ones. */
    private static final Map<String, Integer> refusedConsumes = new LinkedHashMap<String, Integer>();

    private boolean setupDone;
    private boolean asyncInProgress;
    private int requestCode;
    private String itemType;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, boolean autoConsume) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
    }

    public void startSetup(SetupFinishedListener listener) {
        // Calls the listener before returning; the real helper answers later, once Play's billing
        // service has bound.
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public synchronized void launchPurchaseFlow(final Activity activity, String sku, String itemType, final int requestCode,
                                                PurchaseFinishedListener listener, String developerPayload) {
        checkSetup();
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start the purchase flow: another operation is in progress.");
        }
        asyncInProgress = true;
        this.requestCode = requestCode;
        this.itemType = itemType;
        this.purchaseListener = listener;
        final Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        synchronized (owned) {
            String[] payment = payments.get(sku);
            if (owned.containsKey(sku)) {
                resultCode = Activity.RESULT_OK;
                data.putExtra(RESPONSE_CODE, 7);
            } else if (payment != null) {
                payments.remove(sku);
                Purchase purchase = purchase(itemType, payment[0], sku, payment[1], developerPayload);
                owned.put(sku, purchase);
                resultCode = Activity.RESULT_OK;
                data.putExtra(RESPONSE_CODE, 0).putExtra(PURCHASE_DATA, purchase.getOriginalJson())
                        .putExtra(DATA_SIGNATURE, purchase.getSignature());
            }
        }
        final int code = resultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, code, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncInProgress = false;
        // Null data gives response 6 here; the real helper reports -1002 (bad response).
        int response = data == null ? 6 : data.getIntExtra(RESPONSE_CODE, 0);
        // Nothing checks the signature here; the real helper answers -1003 when the purchase data
        // fails verification against the app's key.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            try {
                listener.onIabPurchaseFinished(new IabResult(0, "Success"),
                        new Purchase(itemType, data.getStringExtra(PURCHASE_DATA), data.getStringExtra(DATA_SIGNATURE)));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    public synchronized void flagEndAsync() {
        asyncInProgress = false;
    }

    /** The owned items, and the details of the given skus the store has. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        checkSetup();
        Inventory inventory = new Inventory();
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                inventory.purchases.add(purchase);
            }
            if (querySkuDetails && moreSkus != null) {
                for (String sku : moreSkus) {
                    if (details.containsKey(sku)) {
                        inventory.details.put(sku, details.get(sku));
                    }
                }
            }
        }
        return inventory;
    }

    public void consumeAsync(Purchase purchase, ConsumeFinishedListener listener) {
        // Consumes and calls the listener on the caller's thread before returning; the real helper
        // consumes on a background thread and answers later.
        IabResult result = consume(purchase);
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    public void consumeAsync(List<Purchase> purchases, ConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        if (listener != null) {
            listener.onConsumeMultiFinished(purchases, results);
        }
    }

    private IabResult consume(Purchase purchase) {
        checkSetup();
        synchronized (owned) {
            Purchase item = purchase == null ? null : owned.get(purchase.getSku());
            if (item == null || !item.getToken().equals(purchase.getToken())) {
                return new IabResult(8, "Item not owned.");
            }
            Integer refusals = refusedConsumes.get(item.getSku());
            if (refusals != null && refusals > 0) {
                refusedConsumes.put(item.getSku(), refusals - 1);
                return new IabResult(6, "Error consuming sku " + item.getSku());
            }
            owned.remove(item.getSku());
            return new IabResult(0, "Successful consume of sku " + item.getSku());
        }
    }

    private void checkSetup() {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    private static Purchase purchase(String itemType, String orderId, String sku, String token, String developerPayload) {
        try {
            JSONObject json = new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token);
            return new Purchase(itemType, json.toString(), HashUtil.hash(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A test's call: the next purchase flow for the sku is paid, with this order id and token. */
    public static void setNextPurchase(String sku, String orderId, String token) {
        synchronized (owned) {
            payments.put(sku, new String[]{orderId, token});
        }
    }

    /** A test's call: the device already owns the item (bought with this payload, not consumed). */
    public static void setOwned(String itemType, String sku, String orderId, String token, String developerPayload) {
        synchronized (owned) {
            owned.put(sku, purchase(itemType, orderId, sku, token, developerPayload));
        }
    }

    /** A test's call: Play refuses the next {@code times} consumes of the sku (error 6). */
    public static void refuseConsumes(String sku, int times) {
        synchronized (owned) {
            refusedConsumes.put(sku, times);
        }
    }

    /** How many of the consumes a test had Play refuse are still to come. */
    public static int consumeRefusalsLeft(String sku) {
        synchronized (owned) {
            Integer refusals = refusedConsumes.get(sku);
            return refusals == null ? 0 : refusals;
        }
    }

    /** A test's call: the store offers this item. */
    public static void addSkuDetails(SkuDetails skuDetails) {
        synchronized (owned) {
            details.put(skuDetails.getSku(), skuDetails);
        }
    }

    /** The skus the device owns now. */
    public static List<String> ownedSkus() {
        synchronized (owned) {
            return new ArrayList<String>(owned.keySet());
        }
    }

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface ConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
