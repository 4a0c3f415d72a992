/*
 * Drives the game's native entry points through GameHost.callNative against a running SDK. Getters
 * answer at once. Calls that open a screen are checked through the activity they launched; their
 * result is then sent as the SDK side's broadcast, and awaitNative picks the matching callback
 * line out of NativeCalls. Each test must call startGame first, and because nativeRead and
 * nativeLines are static, lines read but not claimed in one test stay available to later waits.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.internal.FacebookDialogBase;
import com.galnotra.development.avatarlibrary.GameHost;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stand.in.llhsdk.NativeCalls;
import stand.in.server.StandInServer;

/**
 * The game's native side and the SDK: native code calls JniBridge's private static entry points
 * (by reflection here, as JNI does), and each result comes back through a native call* that the
 * llhsdk stand-in prints and keeps ("llhsdk: callX name=value ...", NativeCalls).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {

    /**
     * Callback lines already read from NativeCalls but not yet claimed by awaitNative, kept
     * without the "llhsdk: " prefix, so a callback that arrives before anyone waits for it is
     * still found later.
     */
    private static final List<String> nativeLines = new CopyOnWriteArrayList<String>();

    /** Starts the SDK, the game's activity (reportOnCreate hands it to the bridge) and native start(). */
    private static Activity startGame() throws Exception {
        SdkHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LilithSDK.getInstance().reportOnCreate(activity);
        GameHost.callNative("start");
        return activity;
    }

    /** How much of what native code got has been read into nativeLines. */
    private static int nativeRead;

    /** Waits for the next native callback of that name and returns its line. */
    private static String awaitNative(String callback) throws Exception {
        // Polls for up to 10 seconds, idling the main looper on each pass so that broadcasts and
        // posted work can produce new native output.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // NativeCalls.calls() returns all text printed so far and only the part after
            // nativeRead is new; nativeRead must not exceed its length, so the text is expected
            // only to grow.
            String calls = NativeCalls.calls();
            String fresh = calls.substring(nativeRead);
            nativeRead = calls.length();
            // Lines without the "llhsdk: " prefix are dropped, and the prefix is cut off so each
            // kept line starts with the callback name.
            for (String line : fresh.split("\n")) {
                if (line.startsWith("llhsdk: ")) {
                    nativeLines.add(line.substring("llhsdk: ".length()));
                }
            }
            // Matching on the name plus a space keeps one callback from matching another whose
            // name merely starts with it, and the match is removed so each line answers one wait;
            // removing inside the loop does not throw because a CopyOnWriteArrayList iterator
            // reads a snapshot.
            for (String line : nativeLines) {
                if (line.startsWith(callback + " ")) {
                    nativeLines.remove(line);
                    return line;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("native code got no " + callback + ": " + nativeLines);
    }

    private static void sdkSideBroadcasts(Intent event) {
        // Tags the intent with the action the main side's receiver listens on, then idles the main
        // looper so the receiver has run before this returns.
        SdkRuntime.getInstance().sendBroadcast(event.setAction(SdkConstants.Broadcast.getAction(SdkRuntime.getInstance().getContext())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedScreen(Activity activity) {
        // getNextStartedActivity takes the next launch off the shadow's queue, so each call
        // reports a newer screen; if nothing was started the intent is null and this throws
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void entryPointsReachTheSdkAndResultsComeBackToNativeCode() throws Exception {
        Activity activity = startGame();
        // Installs a logged-in user on manager 0 so the getters below read these fields: id 42L
        // comes back as the string "42", and setNewReg(true) makes isNewUser true.
        User user = new User(42L, "token-42", LoginType.TYPE_QUICK_LOGIN);
        user.userInfo.setIp("10.1.2.3");
        user.userInfo.setUserRegion("eu");
        user.userInfo.setNewReg(true);
        ((LoginSession) SdkRuntime.getInstance().getManager(0)).setCurrentUser(user);

        assertEquals("42", GameHost.callNative("getUserId"));
        assertEquals("token-42", GameHost.callNative("getToken"));
        JSONObject type = new JSONObject((String) GameHost.callNative("getLoginType"));
        assertEquals(LoginType.TYPE_QUICK_LOGIN.getLoginType(), type.getInt("login_type_value"));
        assertEquals(true, GameHost.callNative("isNewUser"));
        assertEquals("eu", GameHost.callNative("getRegion"));
        assertEquals("10.1.2.3", GameHost.callNative("getIp"));
        assertEquals(activity.getPackageName(), GameHost.callNative("getPackageName"));
        assertEquals(LilithSDK.getInstance().getAppId(activity), GameHost.callNative("getAppId"));
        // openAuditMode with 1 turns SdkRuntime on, and setLanguage replaces the locale in the SDK
        // context's configuration.
        GameHost.callNative("openAuditMode", 1);
        assertTrue(SdkRuntime.getInstance().isEnabled());
        GameHost.callNative("setLanguage", "fr-FR");
        assertEquals("fr-FR", SdkRuntime.getInstance().getContext().getResources().getConfiguration().getLocales().get(0).toLanguageTag());

        // screens, then their results as the SDK side sends them
        GameHost.callNative("login");
        assertTrue(startedScreen(activity).endsWith("UILessSwitchOrLinkActivity"));
        // Type 3 is the login result; the uid extra 42L reaches native code as the quoted string
        // "42".
        sdkSideBroadcasts(new Intent().putExtra("type", 3).putExtra("uid", 42L).putExtra("token", "token-42")
                .putExtra("login_type", LoginType.TYPE_QUICK_LOGIN));
        String login = awaitNative("callLoginFinished");
        assertTrue(login, login.contains("success=true") && login.contains("uid=\"42\"") && login.contains("token=\"token-42\""));
        // The same type with success false reports a failed login carrying error code 104.
        sdkSideBroadcasts(new Intent().putExtra("type", 3).putExtra("success", false).putExtra("", 104)
                .putExtra("login_type", LoginType.TYPE_QUICK_LOGIN));
        assertTrue(awaitNative("callLoginFinished").contains("success=false errorCode=104"));
        GameHost.callNative("switchLogin");
        assertTrue(startedScreen(activity).endsWith("UILessSwitchOrLinkActivity"));
        // Type 6 answers switchLogin through callSwitchFinished with the new uid 43.
        sdkSideBroadcasts(new Intent().putExtra("type", 6).putExtra("uid", 43L).putExtra("token", "token-43")
                .putExtra("login_type", LoginType.TYPE_QUICK_LOGIN));
        assertTrue(awaitNative("callSwitchFinished").contains("uid=\"43\""));
        GameHost.callNative("bindWithType", 1, 0);
        assertTrue(startedScreen(activity).endsWith("UILessSwitchOrLinkActivity"));
        // Type 4 answers bindWithType through callBindFinished.
        sdkSideBroadcasts(new Intent().putExtra("type", 4).putExtra("success", true).putExtra("uid", 43L)
                .putExtra("token", "token-43").putExtra("login_type", LoginType.TYPE_QUICK_LOGIN));
        assertTrue(awaitNative("callBindFinished").contains("success=true"));
        GameHost.callNative("startProtocolViewV2Confrim");
        assertTrue(startedScreen(activity).endsWith("ProtocolV2Activity"));
        // Type 30 carries no extras and is reported as the player accepting the protocol.
        sdkSideBroadcasts(new Intent().putExtra("type", 30));
        assertEquals("callUserDoInProtocolView accept=true", awaitNative("callUserDoInProtocolView"));
        GameHost.callNative("pay", "gems-100", "order-7", 0);
        assertTrue(startedScreen(activity).endsWith("PayActivity"));
        // Type 5 is the payment result; the item_id extra arrives as a one-element product list,
        // so productCount=1.
        sdkSideBroadcasts(new Intent().putExtra("type", 5).putExtra("success", true).putExtra("price", 99)
                .putExtra("item_id", "gems-100"));
        assertTrue(awaitNative("callPayFinished").contains("productCount=1 productIds=\"[\"gems-100\"]\""));
        // Cast to Object so the String array goes in as one argument; uncast it would be taken as
        // the varargs array itself and spread into a single String.
        GameHost.callNative("querySkus", (Object) new String[]{"gems-100"});
        assertTrue(awaitNative("callQuerySkusResult").contains("failedSkuIds=\"[\"gems-100\"]\""));
        GameHost.callNative("visitWeb", "https://game.example/news");
        assertTrue(startedScreen(activity).endsWith("SDKBrowserActivity"));
        GameHost.callNative("customerServiceConversation", "{\"server\":\"s1\"}", new String[]{"pay"});
        assertTrue(startedScreen(activity).endsWith("ConversationActivity"));
        assertEquals(LilithSDK.getInstance().getUnreadMsgCount(), GameHost.callNative("getUnreadMsgCount"));

        // the device score from the server, the launch URL of a deep link, the Google ad id
        StandInServer server = StandInServer.start(SdkConstants.Server.getPort());
        // The server listens on the SDK's configured port only inside this try, and finally stops
        // it even when the wait fails.
        try {
            GameHost.callNative("getDeviceScore");
            assertTrue(awaitNative("callDeviceScore").contains("bm_geekbench"));
        } finally {
            server.stop();
        }
        Uri event = Uri.parse("avatar://event/42");
        // A VIEW intent passed to reportOnNewIntent updates the launch URL, which native code gets
        // quoted.
        LilithSDK.getInstance().reportOnNewIntent(activity, new Intent(Intent.ACTION_VIEW, event));
        assertEquals("callLauchUrlUpdated url=\"avatar://event/42\"", awaitNative("callLauchUrlUpdated"));
        // The native callback arriving does not show that the SDK side's ReportCenter already
        // holds the uri, so this also waits for it, in 20 ms steps up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !event.equals(SdkRuntime.getInstance().getReporterCenter().getTargetUri()); ) {
            Thread.sleep(20);
        }
        assertEquals(event, SdkRuntime.getInstance().getReporterCenter().getTargetUri());
        assertEquals("avatar://event/42", GameHost.callNative("getLaunchUrl"));
        // Google Play services are marked available first; the delivered aid must equal what
        // DeviceUtils.getGoogleAdId reads for the activity.
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SUCCESS);
        GameHost.callNative("getGoogleAid");
        assertEquals("callGoogleAidReceived aid=\"" + DeviceUtils.getGoogleAdId(activity) + "\"", awaitNative("callGoogleAidReceived"));
    }

    @Test
    public void socialCallsGoToFacebookAndWeChatAndAnswerNativeCode() throws Exception {
        Activity activity = startGame();
        // Screens started for a result are taken off this shadow's queue in order, one per call.
        ShadowActivity screens = shadowOf(activity);

        // nobody is logged in to Facebook: the SDK's errors
        GameHost.callNative("fbAppInvite", "https://game.example/app", "https://game.example/preview.png");
        // With no current AccessToken, an invite fails with code 2 and a friend query with code
        // 2500.
        assertEquals("callFbAppInviteResult success=false errorCode=2 errorCodeDetail=\"No Facebook user is logged in\"",
                awaitNative("callFbAppInviteResult"));
        GameHost.callNative("fbQueryFriends");
        assertTrue(awaitNative("callFbFriendsQueried").startsWith("callFbFriendsQueried success=false errorCode=2500"));

        // A token for user fb-7 and one friend registered for fb-7 make the next query succeed
        // with that friend in its data JSON.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-7"));
        com.facebook.GraphRequest.setFriends("fb-7", new JSONArray().put(new JSONObject().put("id", "fb-8").put("name", "Ann")));
        GameHost.callNative("fbQueryFriends");
        assertTrue(awaitNative("callFbFriendsQueried").contains("success=true errorCode=0 errorCodeDetail=\"\" size=0 hasMore=false data=\"[{\"id\":\"fb-8\""));

        // the invitation screen: completed, then cancelled
        GameHost.callNative("fbAppInvite", "https://game.example/app", "https://game.example/preview.png");
        // The invite dialog is started for a result, and its content extra is built from the app
        // link.
        ShadowActivity.IntentForResult invite = screens.getNextStartedActivityForResult();
        assertEquals("app link https://game.example/app", invite.intent.getStringExtra("content"));
        // The result goes back with the request code the SDK used: RESULT_OK with a player answer
        // reports success, RESULT_CANCELED with no data reports code 1.
        LilithSDK.getInstance().onActivityResult(activity, invite.requestCode, Activity.RESULT_OK, FacebookDialogBase.playerAnswer("req-1"));
        assertTrue(awaitNative("callFbAppInviteResult").contains("success=true"));
        GameHost.callNative("fbAppInvite", "https://game.example/app", "https://game.example/preview.png");
        invite = screens.getNextStartedActivityForResult();
        LilithSDK.getInstance().onActivityResult(activity, invite.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("callFbAppInviteResult success=false errorCode=1 errorCodeDetail=\"cancelled\"", awaitNative("callFbAppInviteResult"));

        // shares: a link, a file, a photo the player picks from the gallery; a like opens the page
        GameHost.callNative("fbShareUrl", "Join me", "#avatar", "Avatar", "https://game.example/join");
        // The link share's content joins link, quote and hashtag; the title argument does not
        // appear in it.
        assertEquals("link https://game.example/join quote Join me hashtag #avatar",
                screens.getNextStartedActivityForResult().intent.getStringExtra("content"));
        GameHost.callNative("fbShareImage", "/sdcard/shot.png");
        assertEquals("photos [file:///sdcard/shot.png]", screens.getNextStartedActivityForResult().intent.getStringExtra("content"));
        GameHost.callNative("fbShareAlbum");
        // fbShareAlbum first opens the gallery picker, and only the picked content uri starts the
        // photo share.
        ShadowActivity.IntentForResult pick = screens.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        LilithSDK.getInstance().onActivityResult(activity, pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/images/5")));
        assertEquals("photos [content://media/images/5]", screens.getNextStartedActivityForResult().intent.getStringExtra("content"));
        GameHost.callNative("fbLike", "https://facebook.example/avatar");
        // fbLike starts a plain activity, not one for a result, whose data is the page URL.
        assertEquals("https://facebook.example/avatar", screens.getNextStartedActivity().getDataString());

        // WeChat takes each share; nothing is sent while it is not installed
        GameHost.callNative("wechatSendUrl", "https://game.example/join", "Join me", "Avatar", "thumb.png", 1);
        GameHost.callNative("wechatSendText", "hello", 0);
        // WeChat requests are recorded in sending order: the URL share first, its title from the
        // third argument and its scene from the last, 1.
        List<?> sent = WXAPIFactory.sentRequests();
        assertEquals(2, sent.size());
        SendMessageToWX.Req page = (SendMessageToWX.Req) sent.get(0);
        assertEquals("https://game.example/join", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals("Avatar", page.message.title);
        assertEquals(1, page.scene);
        // Once WeChat reports itself not installed, the image share sends nothing, so the count
        // stays at 2.
        WXAPIFactory.setWXAppInstalled(false);
        GameHost.callNative("wechatSendImage", "/sdcard/shot.png", "thumb.png", "text", "title", 0);
        assertEquals(2, WXAPIFactory.sentRequests().size());
    }
}
