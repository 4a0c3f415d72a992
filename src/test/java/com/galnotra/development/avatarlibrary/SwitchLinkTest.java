package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stand.in.server.StandInServer;

/**
 * The account screens after the first login, started as Unity and the native code start them,
 * with the player's taps on the screens and on Google's sign-in screen; results are read where the
 * game reads them (Unity's messages, the SDK's answers to its calls).
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchLinkTest {

    /**
     * The login type handed to JniBridge, and the loginType Unity gets back in a failure.
     */
    private static final int GOOGLE = 3;

    /**
     * One game run (the SDK's state lives as long as the JVM), job by job: resetting the quick
     * login with nobody logged in (4); linking, login with one type and switching by Google, with
     * the refusals (no game account, 114, no Play services); the SDK side's bind request and the
     * quick-login reset; the register-login screen's exit.
     */
    @Test
    public void accountScreensAfterTheFirstLogin() throws Exception {
        // Set before launch, so the start check passes and shows no dialog.
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SUCCESS);
        AvatarUnityPlayerActivity game = GameHost.launch().get();
        StandInServer server = StandInServer.start(SdkConstants.Server.getPort());
        try {
            Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            LoginHost.setUnityObject("LoginManager");
            nativeCall("start");
            LilithUILess sdk = LilithSDK.getInstance(LilithUILess.class);
            // Before any login, the reset is refused with 4.
            assertEquals("false 4", release(sdk));
            long guest = new JSONObject(login()).getLong("appuid");
            long second = linkLoginWithTypeAndSwitch(guest);
            bindRequestAndQuickLoginReset(sdk, guest, second);
            registerLoginScreen(server);
        } finally {
            server.stop();
        }
    }

    /**
     * Link Google (g-1) to the guest, log in with a new Google account (g-2), switch back by g-1;
     * a Google account with no game account, one linked to another account (114), and no Play
     * services are refused. Returns the g-2 account's uid, which is logged in at the end.
     */
    private static long linkLoginWithTypeAndSwitch(long guest) throws Exception {
        // link (native bindWithType): Google is offered, the player picks g-1
        int before = UnityPlayer.sentMessages().size();
        Activity link = nativeCall("bindWithType", GOOGLE);
        // Google is not linked yet, so its channel can be tapped.
        assertTrue(channel(link, com.galnotra.sdk.R.id.sv_google).isEnabled());
        tapGoogle(link, "g-1");
        JSONObject bound = new JSONObject(LoginHost.awaitMessage("OnBindFinish", before));
        assertTrue(bound.getBoolean("bSuccess"));
        assertEquals(guest, bound.getLong("appuid"));

        // the next start logs the guest in again; its Google channel now shows the linked account
        login();
        link = nativeCall("bindWithType", GOOGLE);
        View google = channel(link, com.galnotra.sdk.R.id.sv_google);
        // Once g-1 is linked the channel is disabled and shows the account.
        assertFalse(google.isEnabled());
        assertTrue(texts(google).contains("g-1"));
        // The finished screen is destroyed by the next LoginHost poll.
        link.finish();

        // login with one type (native loginWithType): g-2 has no account yet, it gets a new one
        before = UnityPlayer.sentMessages().size();
        pickGoogleAccount(nativeCall("loginWithType", GOOGLE), "g-2");
        long second = new JSONObject(LoginHost.awaitMessage("OnLoginFinish", before)).getLong("appuid");
        assertNotEquals(guest, second);

        // switch (Unity): g-1 leads back to the guest account
        before = UnityPlayer.sentMessages().size();
        tapGoogle(startSwitchAccount(), "g-1");
        assertEquals(guest, new JSONObject(LoginHost.awaitMessage("OnSwitchAccountFinish", before)).getLong("appuid"));
        // The SDK's current user agrees with what Unity was told.
        assertEquals(guest, LilithSDK.getInstance().queryCurrentUser().getAppUid());

        // switch with g-3: no game account has it
        before = UnityPlayer.sentMessages().size();
        Activity switching = startSwitchAccount();
        tapGoogle(switching, "g-3");
        JSONObject failed = new JSONObject(LoginHost.awaitMessage("OnSwitchAccountFailed", before));
        assertEquals(GOOGLE, failed.getInt("loginType"));
        assertEquals(-1, failed.getInt("errorCode"));
        assertEquals("No game account is linked to this Google account.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(guest, LilithSDK.getInstance().queryCurrentUser().getAppUid());

        // without Play services Google login is refused on the spot
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SERVICE_MISSING);
        before = UnityPlayer.sentMessages().size();
        // The same switch screen is tapped again. Without Play services it fails at once, with no
        // sign-in screen opened.
        channel(switching, com.galnotra.sdk.R.id.sv_google).performClick();
        LoginHost.awaitMessage("OnSwitchAccountFailed", before);
        assertEquals("Google login is not available on this device.", ShadowToast.getTextOfLatestToast());
        // Set back so the later Google sign-ins work.
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SUCCESS);
        switching.finish();

        // linking g-2 to the guest: it belongs to the second account (114); the player switches to it
        before = UnityPlayer.sentMessages().size();
        // The bind screen is started from the game's activity, so startNextScreen finds it.
        LilithSDK.getInstance().bindLogin(UnityPlayer.currentActivity, null);
        tapGoogle(LoginHost.startNextScreen(), "g-2");
        assertFalse(new JSONObject(LoginHost.awaitMessage("OnBindFinish", before)).getBoolean("bSuccess"));
        AlertDialog offer = awaitAlert("This Google account belongs to another game account. Switch to that account?");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // before still counts from the bind, so this switch message is the one the dialog's
        // Confirm caused.
        assertEquals(second, new JSONObject(LoginHost.awaitMessage("OnSwitchAccountFinish", before)).getLong("appuid"));
        return second;
    }

    /**
     * The SDK side's bind request (verify event 1000) opens the bind screen, whose 114 dialog
     * switches; the quick login of a guest can be reset (the next quick login is a new guest), not
     * for a Google account (5).
     */
    private static void bindRequestAndQuickLoginReset(LilithUILess sdk, long guest, long second) throws Exception {
        assertTrue(sdk.isGoogleGamesConnected());
        // A Google account's quick login cannot be reset (5). After the sign-out, the cleared
        // automatic login brings back the device's guest.
        assertEquals("false 5", release(sdk));
        assertEquals("true 0", signOut(sdk));
        assertFalse(sdk.isGoogleGamesConnected());
        sdk.clearAutoLogin();
        assertEquals(guest, new JSONObject(login()).getLong("appuid"));

        // the SDK side asks for a bind: the bind screen binds Google; g-2 has its own account
        int before = UnityPlayer.sentMessages().size();
        // Verify event 1000 from the SDK side opens the bind screen.
        SdkRuntime.getInstance().sendBroadcast(new Intent(SdkConstants.Actions.getVerifyAction(UnityPlayer.currentActivity)).putExtra("type", 1000));
        GameHost.idle();
        pickGoogleAccount(LoginHost.startNextScreen(), "g-2");
        // The switch dialog comes after the server's answer, so the test waits until its Confirm
        // button exists.
        LoginHost.await("the switch dialog", () -> button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm") != null);
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm").performClick();
        assertEquals(second, new JSONObject(LoginHost.awaitMessage("OnSwitchAccountFinish", before)).getLong("appuid"));

        // back to the guest: reset its quick login; the next quick login is a new guest
        sdk.clearAutoLogin();
        assertEquals(guest, new JSONObject(login()).getLong("appuid"));
        // Once the guest's quick login is reset, the next quick login makes a new guest.
        assertEquals("true 0", release(sdk));
        sdk.clearAutoLogin();
        assertNotEquals(guest, new JSONObject(login()).getLong("appuid"));
    }

    /**
     * A suspended account's dialog leads to the switch screen. The register-login screen (native
     * login) logs in by Google after a captcha and then hears no later login; on it one Back only
     * warns, a second within a second exits the game (event 2).
     */
    private static void registerLoginScreen(StandInServer server) throws Exception {
        long uid = LilithSDK.getInstance().queryCurrentUser().getAppUid();
        // While suspended, the login shows the suspension dialog. Its negative button opens the
        // switch screen with action type 1.
        server.suspend(uid, "https://support.example.com/appeal");
        Activity autoLogin = LoginHost.startLogin();
        awaitAlert("This account is suspended.").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.idle();
        Intent switching = shadowOf(autoLogin).getNextStartedActivity();
        assertEquals(UILessSwitchOrLinkActivity.class.getName(), switching.getComponent().getClassName());
        assertEquals(1, switching.getIntExtra("params_action_type", 0));
        // A null reason lifts the suspension.
        server.suspend(uid, null);

        // a captcha is asked for; once it is solved the same login is sent again with it
        server.requireCaptcha("t-1");
        int before = UnityPlayer.sentMessages().size();
        Activity captcha = nativeCall("login");
        tapGoogle(captcha, "g-1");
        // No captcha provider is set up, so the test solves the captcha through the screen's
        // listener itself.
        LoginHost.await("the captcha", () -> ShadowLog.getLogsForTag("ThirdPartyLoginHelper").stream()
                .anyMatch(item -> item.msg.startsWith("no captcha provider")));
        UILessSwitchOrLinkActivity.getCaptchaListener((UILessSwitchOrLinkActivity) captcha).onCaptchaResult("t-1", "r-1");
        LoginHost.awaitMessage("OnLoginFinish", before);
        // After the captcha login and this automatic login there must be exactly 2 OnLoginFinish
        // messages. The register-login screen must not answer the second login.
        server.requireCaptcha(null);
        login();
        GameHost.idle();
        int logins = 0;
        for (String message : UnityPlayer.sentMessages().subList(before, UnityPlayer.sentMessages().size())) {
            logins += message.contains(".OnLoginFinish(") ? 1 : 0;
        }
        assertEquals(2, logins);

        Activity screen = nativeCall("login");
        assertEquals("Log in", ((TextView) screen.findViewById(com.galnotra.sdk.R.id.tv_abroad_switch_link_title)).getText().toString());
        // The first Back only shows a toast. A second within a second finishes the screen and
        // broadcasts the exit event, type 2.
        screen.onBackPressed();
        assertEquals("Press Back again to exit the game", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        GameHost.idle();
        boolean exit = false;
        for (Intent sent : shadowOf(screen.getApplication()).getBroadcastIntents()) {
            exit |= sent.getIntExtra("type", -1) == 2;
        }
        assertTrue(exit);
    }

    /** Unity's startLogin: the automatic login (the device's guest the first time). */
    private static String login() throws Exception {
        int before = UnityPlayer.sentMessages().size();
        LoginHost.startLogin();
        return LoginHost.awaitMessage("OnLoginFinish", before);
    }

    private static Activity startSwitchAccount() throws Exception {
        Method start = LoginHelper.class.getDeclaredMethod("startSwitchAccount");
        start.setAccessible(true);
        start.invoke(null);
        return LoginHost.startNextScreen();
    }

    /**
     * The game's native code calls JniBridge (a login type goes with no auth type); returns the
     * screen the call opened, if any.
     */
    private static Activity nativeCall(String method, int... loginType) throws Exception {
        // With a login type, the JniBridge method takes a login type and an auth type; -1 is
        // passed as the auth type.
        Method call = loginType.length == 0 ? JniBridge.class.getDeclaredMethod(method)
                : JniBridge.class.getDeclaredMethod(method, int.class, int.class);
        call.setAccessible(true);
        if (loginType.length == 0) {
            call.invoke(null);
        } else {
            call.invoke(null, loginType[0], -1);
        }
        // "start" opens no screen. For any other call, startNextScreen throws if nothing was
        // started.
        return "start".equals(method) ? null : LoginHost.startNextScreen();
    }

    private static View channel(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static void tapGoogle(Activity screen, String googleId) throws InterruptedException {
        // Only the switch-or-link screen has the Google channel.
        assertTrue(screen instanceof UILessSwitchOrLinkActivity);
        channel(screen, com.galnotra.sdk.R.id.sv_google).performClick();
        pickGoogleAccount(screen, googleId);
    }

    /** The player picks the Google account on the sign-in screen the SDK screen opened. */
    private static void pickGoogleAccount(final Activity screen, String googleId) throws InterruptedException {
        final ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        // The array lets the lambda hand out the intent. The test polls until the screen asks for
        // Google sign-in.
        LoginHost.await("the Google sign-in screen", () -> (opened[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        // The request code the SDK screen uses for Google sign-in.
        assertEquals(20001, opened[0].requestCode);
        // The same start is also queued as a plain started activity. It is taken off here so the
        // next startNextScreen does not open the sign-in screen.
        shadowOf(screen).getNextStartedActivity();
        // The sign-in result with the chosen account, as Google's screen returns it.
        shadowOf(screen).receiveResult(opened[0].intent, Activity.RESULT_OK,
                GoogleSignIn.signInResult(new GoogleSignInAccount(googleId, "Player " + googleId, "token-" + googleId, false)));
    }

    private static AlertDialog awaitAlert(final String text) throws InterruptedException {
        // Waits until the latest alert shows exactly this text, since an earlier dialog may still
        // be the latest.
        LoginHost.await("the dialog \"" + text + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth first, each child's text followed by '|'. Callers only check that a text is contained.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return sb.toString();
    }

    /**
     * Depth first. Returns the first button with exactly this text, or null if there is none.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String release(LilithUILess sdk) throws InterruptedException {
        // The callback fills the one-element array. The await polls the main looper until the
        // answer arrives.
        final String[] answer = new String[1];
        sdk.releaseQuickLoginAccount(new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int errorCode, Bundle data) {
                answer[0] = success + " " + errorCode;
            }
        });
        LoginHost.await("the reset's answer", () -> answer[0] != null);
        return answer[0];
    }

    private static String signOut(LilithUILess sdk) throws InterruptedException {
        final String[] answer = new String[1];
        sdk.signOutGoogleGames(new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int errorCode, Bundle data) {
                answer[0] = success + " " + errorCode;
            }
        });
        LoginHost.await("the sign-out's answer", () -> answer[0] != null);
        return answer[0];
    }
}
