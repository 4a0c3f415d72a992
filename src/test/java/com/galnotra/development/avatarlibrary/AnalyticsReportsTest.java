package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.galnotra.sdk.AbstractLilithSDK;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ReportCenter;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.logalihelper.AliLogApplication;
import com.galnotra.sdk.logalihelper.AliLogerCpManager;
import com.galnotra.sdk.logalihelper.logInterface.InitCallbackListener;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerCPCenter;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import stand.in.server.StandInServer;

/**
 * The game's reports reach each analytics network (read back from its stand-in) through
 * LilithSDK, the binder and the SDK side's ReportCenter: Unity's events (AdjustEvents), native
 * code's (JniBridge's private static entry points, called by reflection as the host does) and the
 * SDK's own lifecycle and payment logs; the Ali logstores; the CP-token logger with the token
 * server's credentials; a deferred Facebook link as the launch url; Adjust's adid and the OAID.
 * Then the routing: an event without a mapping reaches no network, each event is tracked once
 * (by the SDK side) although both sides' ReportCenters get it, and a network without its key
 * gets no reporter.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsReportsTest {

    @Test
    public void reportsReachEachNetwork() throws Exception {
        Application app = SdkHost.start();
        LilithSDK sdk = LilithSDK.getInstance();
        StandInServer server = StandInServer.start(SdkConstants.Server.getPort());
        // Every observer callback's arguments are kept as text, so the launch-url notification can
        // be looked up by its printed form.
        List<String> sdkEvents = Collections.synchronizedList(new ArrayList<String>());
        sdk.addSDKObserver(new SDKObserver() {
            @Override
            protected void onUpdate(int type, Object[] args) {
                sdkEvents.add(Arrays.toString(args));
            }
        });
        try {
            // A player who tapped an ad starts the game for the first time: its deferred link
            // becomes the launch url that native code reads, and the observers hear of it.
            Uri link = Uri.parse("avatar://invite?room=7");
            // Set before the launcher starts, so the first start finds the deferred link.
            AppLinkData.setDeferredLink(link);
            AvatarUnityPlayerActivity game = GameHost.startLauncher(null).get();
            // The link arrives asynchronously, so it is awaited first; the native entry point must
            // then report the same url.
            LoginHost.await("the deferred link as launch url", () -> link.toString().equals(sdk.getLaunchUrl()));
            assertEquals(link.toString(), jni("getLaunchUrl", new Class<?>[0]));
            assertTrue(sdkEvents.contains("[14, " + link + "]"));

            // Unity's event, with each network's name for it (Facebook's from lilith_sdk_fb_report.json)
            sdk.report("unmapped_event", "");
            game.reportTutorialComplete();
            awaitIn(appsFlyer(), "tutorial_complete {}");
            awaitIn(facebook(), "fb_mobile_tutorial_completion {fb_success=1}");
            awaitIn(firebase(app), "tutorial_complete {new_event_name=tutorial_complete}");
            awaitIn(adjust(), "tut0cm {}");
            // Before any login, the token inside the JSON custom content is empty.
            assertEquals("{\"token\":\"\"}", awaitLog(AliLogerLocalParmsCenter.logClientExpedited, "tutorial_complete").get("custom_content"));
            // both sides' ReportCenters got it, the SDK side's reporters tracked it once
            assertEquals(1, Collections.frequency(AppsFlyerLib.getInstance().trackedEvents(), "tutorial_complete {}"));
            // an event that reportJson.txt does not map reaches no network
            for (List<String> received : Arrays.asList(appsFlyer().get(), facebook().get(), firebase(app).get(), adjust().get())) {
                // The check covers each network's whole record, names and parameters alike.
                assertFalse(received.toString().contains("unmapped_event"));
            }

            // native code's purchase: the currency reaches each network as the currency
            jni("reportWithRevenue", new Class<?>[]{String.class, double.class, String.class}, "gem_pack", 0.99, "USD");
            awaitIn(appsFlyer(), "af_purchase {af_currency=USD, af_revenue=0.99}");
            awaitIn(facebook(), "fb_mobile_purchase 0.99 {fb_currency=USD}");
            awaitIn(adjust(), "purc4s {} 0.99 USD");
            // custom_content is JSON text, so it is parsed to read the currency.
            JSONObject expedited = new JSONObject(awaitLog(AliLogerLocalParmsCenter.logClientExpedited, "Purchase").get("custom_content"));
            assertEquals("USD", expedited.getString("currency"));
            assertTrue(firebase(app).get().toString().contains("currency=USD"));

            // the SDK's lifecycle and payment logs go to client-sdk, its error log to client-sdk-errorlog
            sdk.reportInit();
            sdk.reportGetVersion();
            sdk.reportBeginLogin(3, "p1");
            sdk.reportEndLogin(3, "p1", "", true);
            sdk.reportDownload("res.pak", 1024, "t0", "t1", true);
            sdk.reportPrePay();
            sdk.reportPaySuccess();
            sdk.reportPayFailed();
            // The quotes must survive the log's JSON encoding, as the logInfo check below shows.
            sdk.reportErrorLog("crash \"x\"");
            for (String event : Arrays.asList("init", "get_version", "end_login", "download", "pre_purchase", "purchase_success", "purchase_fail")) {
                awaitLog(AliLogerLocalParmsCenter.logInteriorClient, event);
            }
            // begin_login is awaited separately because its content is checked, not just its
            // arrival.
            assertEquals("p1", new JSONObject(awaitLog(AliLogerLocalParmsCenter.logInteriorClient, "begin_login").get("custom_content")).getString("login_id"));
            assertEquals("crash \"x\"", new JSONObject(awaitLog(AliLogerLocalParmsCenter.logInteriorErrorLogClient, "report_error_log").get("custom_content")).getString("logInfo"));

            // the game's own events and role info go to client-<game id>
            LogProducerClient cp = AliLogerLocalParmsCenter.logCPLogClient;
            assertEquals("client-avatar", cp.getConfig().getLogstore());
            // The String[] is one element of args, matching String[].class. Its items become info1
            // and info2 in order.
            jni("reportToLilith", new Class<?>[]{String.class, String[].class}, "boss_killed", new String[]{"b1", "7"});
            assertEquals("{\"info1\":\"b1\",\"info2\":\"7\"}", awaitLog(cp, "boss_killed").get("custom_content"));
            AdjustEvents.reportWithRoleInfoToAliyun("role_login", "r1", "s1", "name1", "x");
            Map<String, String> role = awaitLog(cp, "role_login");
            assertEquals("r1", role.get("role_id"));
            assertEquals("s1", role.get("server_id"));
            assertEquals("{\"info1\":\"x\"}", role.get("custom_content"));

            // Adjust's adid reaches the SDK log and the Ali ad-id report; the OAID becomes a session parameter
            String adid = Adjust.getAttribution().adid;
            awaitLog(AliLogerLocalParmsCenter.logClientExpedited,
                    content -> String.valueOf(content.get("custom_content")).contains("\"adid\":\"" + adid + "\""));
            LoginHost.await("extra_id in the SDK log", () -> ShadowLog.getLogsForTag("LogManager").stream()
                    .anyMatch(item -> item.msg.startsWith("extra_id ") && item.msg.contains(adid)));
            // commit() writes synchronously, so the value is stored before the wait starts.
            app.getSharedPreferences("lilith_oaid", Context.MODE_PRIVATE).edit().putString("oaid", "oaid-5e7").commit();
            LoginHost.await("the OAID as session parameter", () -> "oaid-5e7".equals(Adjust.sessionCallbackParameters().get("oaid")));

            // the CP-token logger: a player's token gets credentials for the CP client; a stranger's
            // token and data signed with it are refused
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            LoginHost.setUnityObject("LoginManager");
            int before = UnityPlayer.sentMessages().size();
            LoginHost.startLogin();
            LoginHost.awaitMessage("OnLoginFinish", before);
            // The login registered a new guest, which Firebase hears of as a sign-up with the
            // login type.
            awaitIn(firebase(app), "sign_up {method=TYPE_QUICK_LOGIN}");
            String token = sdk.queryCurrentUser().getAppToken();
            String desk = "http://127.0.0.1:" + SdkConstants.Server.getPort() + "/api/sdk/log/cp/";
            AliLogApplication logger = AliLogApplication.getInstance();
            Results results = new Results();
            // A token the server did not issue makes init fail and leaves no CP client behind.
            logger.loggerCPInit(app, desk + "token", "stranger", results);
            assertFalse(results.next());
            assertNull(AliLogerCPCenter.logCPLogClient);
            logger.loggerCPInit(app, desk + "token", token, results);
            assertTrue(results.next());
            assertEquals("client-cp", AliLogerCPCenter.logCPLogClient.getConfig().getLogstore());
            AliLogerCpManager.getInstance(app).cpReportEvents("shop_open", Arrays.asList("s9"));
            // logCPLogClient was null before this init, so the first log it sent is this event.
            Map<String, String> shop = AliLogerCPCenter.logCPLogClient.getSentLogs().get(0).getContent();
            assertEquals("shop_open", shop.get("event_name"));
            assertEquals("{\"info1\":\"s9\"}", shop.get("custom_content"));
            // Verification passes only for the token the login issued, and fails for the unknown
            // one.
            logger.reportUnSecurityToken(app, desk + "verify", "avatar", 1, token, "login", results);
            assertTrue(results.next());
            logger.reportUnSecurityToken(app, desk + "verify", "avatar", 1, "stranger", "login", results);
            assertFalse(results.next());
            // after each uninit the logger inits again
            for (int i = 0; i < 2; i++) {
                logger.loggerUnInit();
                logger.loggerCPInit(app, desk + "token", token, results);
                assertTrue(results.next());
            }

            // a network whose key is not configured gets no reporter; the always-on ones do
            Field application = AbstractLilithSDK.class.getDeclaredField("application");
            application.setAccessible(true);
            application.set(sdk, new Application() {
                {
                    // With the real application as base context, everything except getPackageName
                    // is delegated to it.
                    attachBaseContext(app);
                }

                @Override
                public String getPackageName() {
                    return "com.example.unconfigured";
                }
            });
            try {
                ReportCenter unconfigured = new ReportCenter();
                for (int type : new int[]{3, 4, 5}) {
                    assertNull(unconfigured.getModule(type));
                }
                for (int type : new int[]{13, 14, 15}) {
                    assertNotNull(unconfigured.getModule(type));
                }
            } finally {
                application.set(sdk, app);
            }
        } finally {
            server.stop();
        }
    }

    /** The CP logger's init results, in order. */
    private static final class Results implements InitCallbackListener {
        private final BlockingQueue<Boolean> queue = new LinkedBlockingQueue<Boolean>();

        @Override
        public void initSuccess() {
            queue.add(true);
        }

        @Override
        public void initFail() {
            queue.add(false);
        }

        /** Runs the main looper (Volley answers there) until the next result. */
        boolean next() throws InterruptedException {
            // 750 rounds of 20 ms polls is about 15 s, the same limit as the other waits.
            for (int i = 0; i < 750; i++) {
                GameHost.idle();
                Boolean result = queue.poll(20, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            }
            // Throws instead of returning false, so a timeout is never taken for initFail.
            throw new AssertionError("no init result");
        }
    }

    private static Supplier<List<String>> appsFlyer() {
        return () -> AppsFlyerLib.getInstance().trackedEvents();
    }

    private static Supplier<List<String>> facebook() {
        return AppEventsLogger::loggedEvents;
    }

    private static Supplier<List<String>> firebase(Context context) {
        return () -> FirebaseAnalytics.getInstance(context).loggedEvents();
    }

    private static Supplier<List<String>> adjust() {
        return Adjust::trackedEvents;
    }

    /** Native code's call: one of JniBridge's private static entry points. */
    private static Object jni(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = JniBridge.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /** Runs the main looper until what a stand-in received holds the entry. */
    private static void awaitIn(Supplier<List<String>> received, String entry) throws InterruptedException {
        // 15 s deadline. Each round idles the main looper and sleeps, giving background work time
        // to post its answers.
        long end = System.currentTimeMillis() + 15000;
        while (!received.get().contains(entry)) {
            if (System.currentTimeMillis() > end) {
                // The message lists everything received, so a near-miss entry is visible.
                throw new AssertionError(entry + " not in " + received.get());
            }
            GameHost.idle();
            Thread.sleep(20);
        }
    }

    private static Map<String, String> awaitLog(LogProducerClient client, String event) throws InterruptedException {
        // Logs are matched on their event_name field.
        return awaitLog(client, content -> event.equals(content.get("event_name")));
    }

    /** Runs the main looper until the SLS client got a log that matches; returns its fields. */
    private static Map<String, String> awaitLog(LogProducerClient client, Predicate<Map<String, String>> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // All sent logs are rescanned each round because the list grows. With duplicates, the
        // earliest match wins.
        while (System.currentTimeMillis() < end) {
            for (Log log : client.getSentLogs()) {
                if (match.test(log.getContent())) {
                    return log.getContent();
                }
            }
            GameHost.idle();
            Thread.sleep(20);
        }
        List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
        for (Log log : client.getSentLogs()) {
            sent.add(log.getContent());
        }
        throw new AssertionError("no such log in " + client.getConfig().getLogstore() + ": " + sent);
    }
}
