package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.galnotra.sdk.EventListener;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ListenerDispatcher;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stand.in.server.StandInServer;

import com.unity3d.player.UnityPlayer;

/**
 * Logins and the session queries: Unity's startLogin on a new device makes a guest account and Unity
 * gets OnLoginFinish with the app id, uid and token; the next start logs the same account in
 * again; an account login (player id and password) is what the next start logs in, until
 * clearAutoLogin; a wrong password fails and keeps the player logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void guestThenAccountLoginReachUnity() throws Exception {
        AvatarUnityPlayerActivity game = GameHost.launch().get();
        // Started before any SDK call so each login below finds the server on the SDK's port. It
        // is stopped in finally, so a failed assertion does not leave it running for the next
        // test.
        StandInServer server = StandInServer.start(SdkConstants.Server.getPort());
        try {
            LilithSDK sdk = LilithSDK.getInstance();
            // A fixed ANDROID_ID keeps the device the same across every login here. That is why
            // the guest made now is the account logged back in after clearAutoLogin.
            Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            LoginHost.setUnityObject("LoginManager");

            // a new device: the guest account is made
            JSONObject guest = login();
            assertEquals(game.getString(R.string.lilith_sdk_app_id), guest.getString("appid"));
            long guestUid = guest.getLong("appuid");
            User user = sdk.queryCurrentUser();
            assertEquals(guestUid, user.getAppUid());
            assertEquals(guest.getString("apptoken"), user.getAppToken());
            assertEquals(LoginType.TYPE_QUICK_LOGIN, user.getLoginType());
            assertTrue(sdk.isCurrentUserNewReg());
            assertTrue(sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_QUICK_LOGIN));
            // The app token must never appear in the observer's log output.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CustomSDKObserver")) {
                assertFalse(item.msg, item.msg.contains(guest.getString("apptoken")));
            }

            // the next start logs it in again
            JSONObject again = login();
            assertEquals(guestUid, again.getLong("appuid"));
            // The same uid comes back with a different token, so each start gets a fresh token
            // rather than reusing the stored one.
            assertNotEquals(guest.getString("apptoken"), again.getString("apptoken"));
            assertFalse(sdk.isCurrentUserNewReg());

            // account login: a new player id makes an account; a wrong password is refused
            Object[] result = accountLogin(game, "player1", "secret1");
            // Index 1 holds the outcome and, on failure, index 2 holds a code. Index 0 is the
            // request number that the listener filters on.
            assertEquals(true, result[1]);
            long accountUid = sdk.queryCurrentUser().getAppUid();
            assertNotEquals(guestUid, accountUid);
            assertEquals(LoginType.TYPE_LILITH_LOGIN, sdk.queryCurrentUser().getLoginType());
            assertTrue(sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_LILITH_LOGIN));
            // The same player id with another password is refused, and the current user stays the
            // account just made.
            result = accountLogin(game, "player1", "secret2");
            assertEquals(false, result[1]);
            assertEquals(103, result[2]);
            assertEquals(accountUid, sdk.queryCurrentUser().getAppUid());

            // the next start logs the account in; after clearAutoLogin it is the device's guest
            assertEquals(accountUid, login().getLong("appuid"));
            assertTrue(sdk.clearAutoLogin());
            assertEquals(guestUid, login().getLong("appuid"));
            assertEquals(LoginType.TYPE_QUICK_LOGIN, sdk.queryCurrentUser().getLoginType());
        } finally {
            server.stop();
        }
    }

    /**
     * Counting Unity's messages before startLogin lets awaitMessage skip an OnLoginFinish left by
     * an earlier login, so each call returns its own answer.
     */
    private static JSONObject login() throws Exception {
        int before = UnityPlayer.sentMessages().size();
        LoginHost.startLogin();
        return new JSONObject(LoginHost.awaitMessage("OnLoginFinish", before));
    }

    /** The abroad account login, as a game's own login form would start it; its request-1 result. */
    private static Object[] accountLogin(Activity activity, String playerId, String pass) throws InterruptedException {
        final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(Object[] msg) {
                // Only request 1's messages are kept, because the listener hears every SDK event.
                // Comparing with equals also tolerates a non-Integer first element without a cast
                // failure.
                if (Integer.valueOf(1).equals(msg[0])) {
                    results.add(msg);
                }
            }
        };
        // Registered before startLogin, so a result cannot arrive before the listener exists.
        SdkRuntime.getInstance().registerListener(listener, ListenerDispatcher.HANDLER_CURRENT);
        Map<String, String> info = new HashMap<String, String>();
        info.put("player_id", playerId);
        info.put("pass", pass);
        LoginStrategyFactory.create(activity, LoginType.TYPE_LILITH_LOGIN, null).setLoginInfo(info).startLogin();
        Object[] result = null;
        // Up to 500 rounds of idling the main looper plus a 20 ms poll, about 10 s, before giving
        // up.
        for (int i = 0; i < 500 && result == null; i++) {
            GameHost.idle();
            result = results.poll(20, TimeUnit.MILLISECONDS);
        }
        // Removed before the null check, so a timeout does not leave the listener attached for
        // later logins.
        SdkRuntime.getInstance().unregisterListener(listener);
        assertNotNull("no login result", result);
        return result;
    }
}
