package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.galnotra.sdk.HashUtil;
import com.galnotra.sdk.IabHelper;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.PayContextEncoder;
import com.galnotra.sdk.RemoteCallback;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.SkuDetails;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.common.constant.PayType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stand.in.llhsdk.NativeCalls;
import stand.in.server.PayDesk;
import stand.in.server.StandInServer;

/**
 * Pay as the game's native code drives it (JniBridge's entry points, called by reflection as JNI
 * does): an item bought with Google Play (the billing stand-in's payment set by the test) reaches
 * native callPayFinished and the observers, and is consumed; cancelled and already-owned items;
 * a purchase the server refuses, which stays unhandled until a refresh verifies one; consumes Play
 * refuses, retried; the sku query; Lilith points from the binder.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private StandInServer server;
    private AvatarUnityPlayerActivity game;
    /**
     * A thread-safe list, since the observer adds to it while the test reads it.
     */
    private final List<Object[]> payEvents = new CopyOnWriteArrayList<Object[]>();

    private void launch(String deviceId) throws Exception {
        game = GameHost.launch().get();
        // The server listens on the port the SDK is configured to call. It starts after the game
        // launches and before the native start.
        server = StandInServer.start(SdkConstants.Server.getPort());
        // The device id is set before the native start call.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // The Unity object is named before start, so login messages go to "LoginManager".
        LoginHost.setUnityObject("LoginManager");
        GameHost.callNative("start");
        LilithSDK.getInstance().addSDKObserver(new SDKObserver() {
            @Override
            protected void onUpdate(int type, Object[] args) {
                // Only type 5 events are kept. The test reads them as [1] success, [3] sku and [4]
                // pay type.
                if (type == 5) {
                    payEvents.add(args);
                }
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static long login() throws Exception {
        // Counted before the call, so an earlier OnLoginFinish is not taken for this login.
        int before = com.unity3d.player.UnityPlayer.sentMessages().size();
        LoginHost.startLogin();
        return new JSONObject(LoginHost.awaitMessage("OnLoginFinish", before)).getLong("appuid");
    }

    /** The lines native code got so far. */
    private static List<String> nativeLines() {
        String calls = NativeCalls.calls();
        // Splitting an empty string gives [""], so no calls must give an empty list instead.
        return calls.isEmpty() ? Arrays.<String>asList() : Arrays.asList(calls.split("\n"));
    }

    /** The next line native code gets after the first {@code after}, for the given callback. */
    private static String nativeResult(String callback, int after) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            GameHost.idle();
            List<String> lines = nativeLines();
            for (int i = after; i < lines.size(); i++) {
                // The trailing space keeps "callPayFinished" from matching a longer callback name.
                if (lines.get(i).startsWith("llhsdk: " + callback + " ")) {
                    return lines.get(i);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("native code got no " + callback + ": " + nativeLines());
    }

    /** Native pay, then the OS starts the pay screen it asked for; returns what native code got. */
    private String pay(String sku, String extra) throws Exception {
        int before = nativeLines().size();
        GameHost.callNative("pay", sku, extra, 0);
        // The pay screen is started from the game's activity. This takes its intent off that
        // activity's queue.
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        String result = nativeResult("callPayFinished", before);
        // The pay screen must have finished itself by the time native code has the result.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        return result;
    }

    private static String accountHash(long uid) {
        // Hashes "<uid>-100001"; uid 42 gives the hash of "42-100001".
        return HashUtil.hash(uid + "-" + "100001");
    }

    private static String payload(String context, long uid) throws Exception {
        // A purchase carrying this payload counts as bought for the account with this uid.
        return new JSONObject().put("context", PayContextEncoder.encode(context)).put("sign", accountHash(uid)).toString();
    }

    @Test
    public void payJobsFromNativeCodeAndTheBinder() throws Exception {
        launch("a1b2c3d4e5f60701");
        LilithSDK sdk = LilithSDK.getInstance();

        // nobody logged in: no points to take, and a purchase the server refuses stays on the device
        assertEquals("false 4", consumePoints(10, "shop"));
        // The purchase the next pay screen gets from Google Play.
        IabHelper.setNextPurchase("gem_300", "GPA.2001", "token-2001");
        assertTrue(pay("gem_300", "role=9").startsWith("llhsdk: callPayFinished success=false errorCode=-1 "));
        assertEquals(game.getString(R.string.lilith_sdk_common_error, -1), ShadowToast.getTextOfLatestToast());
        // The refused purchase is not consumed and stays owned.
        assertEquals("[gem_300]", IabHelper.ownedSkus().toString());

        // an item bought: native code and the observers get it, and it is consumed
        long uid = login();
        IabHelper.setNextPurchase("gem_100", "GPA.1001", "token-1001");
        assertEquals("llhsdk: callPayFinished success=true errorCode=0 errorCodeDetail=\"\" productCount=1"
                + " productIds=\"[\"gem_100\"]\" state=0", pay("gem_100", "role=7"));
        // The observer's last pay event is the one for this purchase.
        Object[] event = payEvents.get(payEvents.size() - 1);
        assertEquals(true, event[1]);
        assertEquals("gem_100", event[3]);
        assertEquals(PayType.TYPE_GOOGLE, event[4]);
        // The consume runs after the result, so the test waits for it.
        LoginHost.await("gem_100 consumed", () -> !IabHelper.ownedSkus().contains("gem_100"));

        // the player closes the purchase screen: a failure, with nothing shown and nothing bought
        ShadowToast.reset();
        String cancelled = pay("gem_100", "role=7");
        assertTrue(cancelled, cancelled.startsWith("llhsdk: callPayFinished success=false errorCode=-1 "));
        assertEquals(false, payEvents.get(payEvents.size() - 1)[1]);
        assertNull(ShadowToast.getLatestToast());
        // Only the refused gem_300 is still owned.
        assertEquals("[gem_300]", IabHelper.ownedSkus().toString());

        // an item still owned from before is consumed, then bought again
        IabHelper.setOwned("inapp", "gem_500", "GPA.0999", "token-0999", "{}");
        IabHelper.setNextPurchase("gem_500", "GPA.1002", "token-1002");
        assertTrue(pay("gem_500", "role=7").startsWith("llhsdk: callPayFinished success=true "));
        LoginHost.await("gem_500 consumed", () -> !IabHelper.ownedSkus().contains("gem_500"));

        // unhandled purchases: a refresh verifies the refused one again (it was not bought for this
        // account), and delivers and consumes one bought for it
        sdk.refreshUnHandledPurchase();
        // The first refresh keeps the refused purchase, GPA.2001, among the unhandled ones.
        LoginHost.await("gem_300 unhandled", () -> sdk.getUnHandledTransactions().toString().contains("GPA.2001"));
        IabHelper.setOwned("inapp", "gem_900", "GPA.2002", "token-2002", payload("role=9", uid));
        sdk.refreshUnHandledPurchase();
        // A size of 1 means only gem_300's transaction is left unhandled.
        LoginHost.await("gem_900 delivered and consumed", () -> !IabHelper.ownedSkus().contains("gem_900")
                && sdk.getUnHandledTransactions().size() == 1);
        assertEquals("[gem_300]", IabHelper.ownedSkus().toString());

        // Play refuses consumes: a delivered item stays for the next consume (the billing setup's and
        // the retries after a login), which takes it
        IabHelper.setOwned("inapp", "gem_700", "GPA.2003", "token-2003", payload("role=9", uid));
        // One refusal. Its count reaching 0 below shows the delivered item's consume was tried and
        // refused.
        IabHelper.refuseConsumes("gem_700", 1);
        sdk.refreshUnHandledPurchase();
        LoginHost.await("gem_700 delivered, its consume refused", () -> IabHelper.consumeRefusalsLeft("gem_700") == 0);
        // With two refusals, the restore's consume and the first retry are refused, and the second
        // retry consumes the item.
        IabHelper.refuseConsumes("gem_700", 2);
        GooglePayManager.ManagerWrapper payWork = (GooglePayManager.ManagerWrapper) SdkRuntime.getInstance().getManager(1);
        GooglePayManager.restorePurchases(payWork.manager, false);
        payWork.execute("reConsumePurchased");
        payWork.execute("reConsumePurchased");
        LoginHost.await("gem_700 consumed on the second retry", () -> !IabHelper.ownedSkus().contains("gem_700"));

        // the sku query hands native code the store details of the items of its type
        IabHelper.addSkuDetails(new SkuDetails("inapp", "gem_100", "100 Gems", "A pile of gems", "$0.99", "USD", 990000));
        IabHelper.addSkuDetails(new SkuDetails("subs", "vip_month", "VIP", "A month of VIP", "$4.99", "USD", 4990000));
        String[] ids = {"gem_100", "vip_month", "gem_404"};
        int before = nativeLines().size();
        GameHost.callNative("querySkus", (Object) ids);
        String line = nativeResult("callQuerySkusResult", before);
        // The array sits between 'skus="' and '" failedSkuIds='; the +6 skips the six characters
        // of 'skus="'.
        JSONArray skus = new JSONArray(line.substring(line.indexOf("skus=\"") + 6, line.indexOf("\" failedSkuIds=")));
        assertEquals(1, skus.length());
        JSONObject gems = skus.getJSONObject(0);
        assertEquals("gem_100", gems.getString("product_id"));
        assertEquals("$0.99", gems.getString("format_price"));
        // In-app items have item_type 0; subscriptions have 1.
        assertEquals(0, gems.getInt("item_type"));
        assertEquals(990000, gems.getLong("price_amount_micros"));
        // The plain query fails the subscription too, along with the sku that has no details.
        assertTrue(line, line.endsWith("failedSkuIds=\"[\"vip_month\",\"gem_404\"]\""));
        before = nativeLines().size();
        GameHost.callNative("querySkusWithSubs", (Object) ids);
        line = nativeResult("callQuerySkusResult", before);
        assertTrue(line, line.contains("\"product_id\":\"vip_month\"") && line.contains("\"item_type\":1"));
        // The query with subscriptions hands back the subscription and leaves gem_100 out.
        assertFalse(line, line.contains("\"product_id\":\"gem_100\""));

        // Lilith points: the login gives the account's points; the server refuses more than it has
        PayDesk.setPoints(server, uid, 100);
        login();
        assertEquals("true 0", consumePoints(30, "shop"));
        // The account starts with 100 points. After 30 are taken 70 remain, so 80 is refused.
        assertEquals("false 304", consumePoints(80, "shop"));
        assertEquals("false -50", consumePoints(101, "shop"));
        assertEquals("false -44", consumePoints(5, ""));
    }

    /** The binder call (no facade method wraps it); "success code" of its result. */
    private static String consumePoints(int amount, String context) throws Exception {
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        LilithSDK.getInstance().getRemoteService().registerTagCallback(amount, context, new RemoteCallback.Stub() {
            @Override
            public void onResult(boolean success, int code, Bundle data) {
                results.add(success + " " + code);
            }
        });
        // poll returns null after 15 s with no result.
        String result = results.poll(15, TimeUnit.SECONDS);
        assertTrue("no points result", result != null);
        return result;
    }
}
