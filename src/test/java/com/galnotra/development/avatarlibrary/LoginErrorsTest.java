package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galnotra.sdk.ActivationCodeDialog;
import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkConstants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stand.in.server.StandInServer;

/**
 * Login errors: each failed login reaches Unity as OnLoginFailed with the login type and
 * code the SDK observer got (no device id, no server, an expired login); a new account that needs
 * an activation code (150) asks for it until the server takes it; a suspended account (an error
 * with a url) shows the dialog whose buttons open the url or give up the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {

    @Test
    public void loginErrorsReachUnityOrShowTheirDialogs() throws Exception {
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SUCCESS);
        AvatarUnityPlayerActivity game = GameHost.launch().get();
        LoginHost.setUnityObject("LoginManager");

        // no device id: no guest account to find; then no server
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("{\"loginType\":0,\"errorCode\":-1}", failedLogin());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // With an id but no server started yet, the login fails for want of a server.
        assertEquals("{\"loginType\":0,\"errorCode\":-2}", failedLogin());

        StandInServer server = StandInServer.start(SdkConstants.Server.getPort());
        try {
            // activation code: a wrong one is asked again, the right one makes the account
            server.requireActivationCodes("BETA-7");
            // Counted before startLogin, so only this login's OnLoginFinish can match.
            int before = UnityPlayer.sentMessages().size();
            LoginHost.startLogin();
            enterActivationCode(null, "WRONG-1");
            assertEquals("The activation code is not correct.", ShadowToast.getTextOfLatestToast());
            // Passing the dialog just answered makes the wait skip it and take the one shown after
            // the wrong code.
            enterActivationCode(ShadowDialog.getLatestDialog(), "BETA-7");
            LoginHost.awaitMessage("OnLoginFinish", before);
            // The account just made, suspended next on the server.
            long uid = LilithSDK.getInstance().queryCurrentUser().getAppUid();

            // suspended: the dialog opens the url, or Back gives up the login
            server.suspend(uid, "https://support.example.com/appeal");
            Activity screen = LoginHost.startLogin();
            // Null takes any error dialog; the second wait passes this one to get a new dialog.
            AlertDialog dialog = awaitErrorDialog(null);
            assertEquals("This account is suspended.", shadowOf(dialog).getMessage().toString());
            assertEquals("Switch account", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            // The positive button opens the url from the login screen and finishes that screen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            GameHost.idle();
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://support.example.com/appeal", view.getDataString());
            assertTrue(screen.isFinishing());
            before = UnityPlayer.sentMessages().size();
            LoginHost.startLogin();
            awaitErrorDialog(dialog).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals("{\"loginType\":12,\"errorCode\":1002}", LoginHost.awaitMessage("OnLoginFailed", before));

            // the guest logged in on another install of this device: the saved login has expired
            server.suspend(uid, null);
            Map<String, String> elsewhere = new HashMap<String, String>();
            elsewhere.put("type", "0");
            elsewhere.put("device_id2", "a1b2c3d4e5f60718");
            // A guest login with the same device id, as another install would make, expires the
            // login this install saved.
            new HttpClient().request("127.0.0.1", server.getPort(), "/api/sdk/account/login", elsewhere);
            assertEquals("{\"loginType\":12,\"errorCode\":104}", failedLogin());
        } finally {
            server.stop();
        }
    }

    private static String failedLogin() throws Exception {
        int before = UnityPlayer.sentMessages().size();
        LoginHost.startLogin();
        return LoginHost.awaitMessage("OnLoginFailed", before);
    }

    /** Waits for an activation-code dialog other than shown, types the code and confirms. */
    private static void enterActivationCode(final Dialog shown, String code) throws InterruptedException {
        // Waits until the latest dialog is an ActivationCodeDialog other than shown and is on
        // screen.
        LoginHost.await("activation code dialog", () -> ShadowDialog.getLatestDialog() instanceof ActivationCodeDialog
                && ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Takes the first EditText and first Button in depth-first order, so the confirm button
        // must be the dialog's first Button.
        find(content, EditText.class).setText(code);
        find(content, Button.class).performClick();
    }

    private static AlertDialog awaitErrorDialog(final AlertDialog shown) throws InterruptedException {
        LoginHost.await("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != shown && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Depth-first search that returns the view itself if it matches, and null if nothing in the
     * tree does.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
