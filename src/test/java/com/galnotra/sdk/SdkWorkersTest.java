/*
 * Exercises the SDK's worker features through the LilithSDK facade, starting a StandInServer on
 * the SDK's configured port wherever a server is needed. Results that arrive asynchronously are
 * collected by observe, which registers an SDKObserver filtering one event type, and await polls
 * for them while idling the main looper. The diagnosis test feeds a six-key volume sequence into
 * reportKeyUpEvent and reads the toast; the QR test reads the saved image file; the GeeTest test
 * logs a user in through the HTTPS engine between attempts; the Play Games test signs a player in
 * and out and reads that player's achievements and scores.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.geetest.sdk.GT3GeetestUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Array;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import dalvik.system.PathClassLoader;
import stand.in.server.StandInServer;

/**
 * The SDK's workers: the diagnosis key sequence, the pool QR code, the GeeTest captcha, Play Games,
 * and the class loader fields that DexInjector reaches through ReflectUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkWorkersTest {

    /** Waits (running the main looper) until the condition holds. */
    private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall-clock time; past it the wait fails with the
        // description in the message instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round runs whatever is posted to the main thread, then sleeps briefly so
            // background threads can progress before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The observers' events of one type, in order. */
    private static List<Object[]> observe(final int eventType) {
        // A copy-on-write list is used because events may be added on another thread while await
        // reads size on the test thread.
        final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();
        LilithSDK.getInstance().addSDKObserver(new SDKObserver() {
            @Override
            protected void onUpdate(int type, Object[] args) {
                // Every event reaches this observer; only those of the requested type are kept,
                // with their args in arrival order.
                if (type == eventType) {
                    events.add(args);
                }
            }
        });
        return events;
    }

    /** The game's activity, created as the game does it (LilithSDK.reportOnCreate). */
    private static Activity gameActivity() {
        // setup drives the activity through create, start and resume before the SDK is told about
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LilithSDK.getInstance().reportOnCreate(activity);
        return activity;
    }

    private static String diagnose(Activity activity, int toastsBefore) throws Exception {
        // The six key-ups, up, up, down, down, up, down, make the diagnosis sequence; each is
        // reported as an ACTION_UP event whose down and event times are equal.
        int[] keys = {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN};
        for (int key : keys) {
            long now = SystemClock.uptimeMillis();
            LilithSDK.getInstance().reportKeyUpEvent(activity, key, new KeyEvent(now, now, KeyEvent.ACTION_UP, key, 0));
        }
        // toastsBefore is the toast count before this call, so the wait ends only when a new toast
        // appears; the first diagnosis passes 0 and the second passes 1.
        await("the diagnosis toast", () -> ShadowToast.shownToastCount() > toastsBefore);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void diagnosisKeySequenceTellsWhetherTheUrlIsReachable() throws Exception {
        SdkHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInServer server = StandInServer.start(SdkConstants.Server.getPort());
        try {
            // The URL points at the running server's port, so the check can reach it.
            LilithSDK.getInstance().addDiagnoseUrl(new URL("http://127.0.0.1:" + server.getPort() + "/api/sdk/device/query"));
            assertEquals("Network connected", diagnose(activity, 0));
        } finally {
            server.stop();
        }
        int closedPort;
        // Binding to port 0 takes a free port from the system, and closing the socket at once
        // leaves a port that refuses connections, so the second diagnosis must report no
        // connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LilithSDK.getInstance().addDiagnoseUrl(new URL("http://127.0.0.1:" + closedPort + "/"));
        assertEquals("Network not connected", diagnose(activity, 1));
    }

    /** DexInjector's reads and write: the path list of a dex class loader, its elements, and the merged array put back. */
    @Test
    public void reflectUtilsReachesTheDexClassLoaderFields() throws Exception {
        // An empty dex path is enough; only the fields are needed, not any loaded code.
        PathClassLoader loader = new PathClassLoader("", getClass().getClassLoader());
        // pathList is declared on BaseDexClassLoader, so it is looked up on that class and not on
        // PathClassLoader.
        Object pathList = ReflectUtils.getFieldValue(loader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
        Object elements = ReflectUtils.getFieldValue(pathList, pathList.getClass(), "dexElements");
        // Built like the merged array DexInjector writes: the same component type, one slot longer
        // than the current elements.
        Object merged = Array.newInstance(elements.getClass().getComponentType(), Array.getLength(elements) + 1);
        ReflectUtils.setFieldValue(pathList, pathList.getClass(), "dexElements", merged);
        // Reading the field back returns the very array written, so setFieldValue replaced the
        // reference.
        assertSame(merged, ReflectUtils.getFieldValue(pathList, pathList.getClass(), "dexElements"));
        assertNotSame(elements, merged);
    }

    @Test
    public void qrCodeOfThePoolIsSavedAtTheAskedSizeOrRefused() throws Exception {
        SdkHost.start();
        // Registered before generating so the result cannot be missed; in each event, args index 1
        // is the success flag and index 2 the file path.
        final List<Object[]> results = observe(25);
        StandInServer server = StandInServer.start(SdkConstants.Server.getPort());
        try {
            // Width 120 and height 80 differ, so the size check also shows that the two are not
            // swapped.
            LilithSDK.getInstance().generateQRCode(120, 80);
            await("the QR code event", () -> results.size() == 1);
            assertEquals(true, results.get(0)[1]);
            BufferedImage image = ImageIO.read(new File((String) results.get(0)[2]));
            assertEquals(120, image.getWidth());
            assertEquals(80, image.getHeight());

            // A zero width is refused: the event carries false and an empty path.
            LilithSDK.getInstance().generateQRCode(0, 80);
            await("the refused QR code event", () -> results.size() == 2);
            assertEquals(false, results.get(1)[1]);
            assertEquals("", results.get(1)[2]);
        } finally {
            server.stop();
        }
    }

    @Test
    public void geeTestCaptchaIsVerifiedByTheServerForTheLoggedInAccount() throws Exception {
        SdkHost.start();
        Activity activity = gameActivity();
        final List<Object[]> results = observe(21);
        StandInServer server = StandInServer.start(SdkConstants.Server.getPort());
        try {
            // nobody is logged in: the SDK side refuses the check
            LilithSDK.getInstance().startGeeTestVarify(null);
            assertTrue(GT3GeetestUtils.answerShownChallenge(true));
            await("event 21 without a user", () -> results.size() == 1);
            assertEquals(false, results.get(0)[1]);

            // A quick login of type 0 on the server yields app_uid and app_token, which are set
            // directly as LoginSession's current user.
            HttpClient.HttpResponse login = SdkRuntime.getInstance().getHttpsEngine().request(SdkConstants.Server.getHost(), server.getPort(),
                    "/api/sdk/account/login", java.util.Map.of("type", "0", "device_id2", "geetest-device"));
            JSONObject account = new JSONObject(login.getBody()).getJSONObject("data");
            ((LoginSession) SdkRuntime.getInstance().getManager(0)).setCurrentUser(
                    new User(account.getLong("app_uid"), account.getString("app_token"), LoginType.TYPE_QUICK_LOGIN));

            // Two calls are made, one with a JSON parameter and one with null, yet one passed
            // challenge gives one event, and the later false answer shows no second challenge was
            // left open.
            LilithSDK.getInstance().startGeeTestVarify("{\"action\":\"pay\",\"batch_time\":\"1700000000\"}");
            LilithSDK.getInstance().startGeeTestVarify(null);
            assertTrue(GT3GeetestUtils.answerShownChallenge(true));
            await("event 21 passed", () -> results.size() == 2);
            assertEquals(true, results.get(1)[1]);
            assertFalse(GT3GeetestUtils.answerShownChallenge(true));

            // The same user failing the challenge gives a false event.
            LilithSDK.getInstance().startGeeTestVarify(null);
            assertTrue(GT3GeetestUtils.answerShownChallenge(false));
            await("event 21 failed", () -> results.size() == 3);
            assertEquals(false, results.get(2)[1]);
        } finally {
            server.stop();
        }
    }

    @Test
    public void playGamesKeepsTheSignedInPlayersAchievementsAndScores() throws Exception {
        SdkHost.start();
        Activity activity = gameActivity();
        LilithSDK sdk = LilithSDK.getInstance();

        // nobody is signed in: nothing is kept, and connect opens the sign-in screen
        sdk.googleAchievements("early-win");
        sdk.googleLeaderBoard("board", 50);
        sdk.googleSignIn(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The connect attempt started the sign-in screen for a result on the game activity; its
        // class is matched by name suffix.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(signIn.getComponent().getClassName().endsWith("SignInHubActivity"));

        // the player picks an account on the sign-in screen
        GoogleSignInAccount player = new GoogleSignInAccount("player-1", false);
        // The sign-in result comes back the way the game forwards onActivityResult, with
        // PlayGamesWorker's request code.
        sdk.onActivityResult(activity, PlayGamesWorker.RC_SIGN_IN, Activity.RESULT_OK, GoogleSignIn.signInResult(player));
        assertEquals("player-1", GoogleSignIn.getLastSignedInAccount(activity).getIdToken());
        sdk.googleAchievements("first-win");
        sdk.googleAchievementsIncrement("collector", 3);
        sdk.googleAchievementsIncrement("collector", 2);
        sdk.googleLeaderBoard("board", 40);
        sdk.googleLeaderBoard("board", 25);
        // A plain unlock reads -1 steps, an untouched achievement reads 0, and the two increments
        // add up to 3 + 2 = 5; of the scores 40 and 25, the best kept is 40.
        assertEquals(-1, AchievementsClient.steps("player-1", "first-win"));
        assertEquals(0, AchievementsClient.steps("player-1", "early-win"));
        assertEquals(5, AchievementsClient.steps("player-1", "collector"));
        assertEquals(Long.valueOf(40), LeaderboardsClient.bestScore("player-1", "board"));
        sdk.showGoogleLeaderBoard("board");
        shadowOf(Looper.getMainLooper()).idle();
        // Showing a leaderboard starts the view intent, with the board id in the leaderboard
        // extra.
        Intent board = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LeaderboardsClient.VIEW_LEADERBOARD, board.getAction());
        assertEquals("board", board.getStringExtra("leaderboard"));

        final List<Boolean> signedOut = new CopyOnWriteArrayList<Boolean>();
        // Sign-out reports through the callback once the main looper runs; exactly one true is
        // expected.
        sdk.googleSignOut(signedOut::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), signedOut);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // Once signed out, unlocks are dropped again, so second-win stays at 0.
        sdk.googleAchievements("second-win");
        assertEquals(0, AchievementsClient.steps("player-1", "second-win"));
    }
}
