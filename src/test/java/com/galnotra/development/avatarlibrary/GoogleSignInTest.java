package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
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

/**
 * Google sign-in for Unity (getGoogleSignIn(): registerObject, signIn(json), signOut) with no
 * account, a cached one and an expired one; the result reaches Unity as OnSignInResult
 * {code,error,...,aid,token}, the sign-out as OnSignOutResult.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    private static final String UNITY_OBJECT = "GoogleLogin";

    @Test
    public void signInWithNoCachedOrExpiredAccountAndSignOutReachUnity() throws Exception {
        AvatarUnityPlayerActivity activity = GameHost.launch().get();
        // the game started without Play services; the player has since fixed them
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SUCCESS);
        // Read first, so the aid in each sign-in result can be compared with it.
        String aid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        IGoogleSignIn signIn = activity.getGoogleSignIn();
        signIn.registerObject(UNITY_OBJECT);

        // no account: the sign-in screen opens, and the account the player picks comes back
        signIn.signIn("{}");
        // Takes the sign-in screen the activity started for a result; receiveResult hands the
        // picked account back as onActivityResult would.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                GoogleSignIn.signInResult(new GoogleSignInAccount("picked-token", false)));
        JSONObject result = awaitSignInResult();
        assertEquals(0, result.getInt("code"));
        assertEquals("picked-token", result.getString("token"));
        assertEquals(aid, result.getString("aid"));

        // the cached account is answered without a screen
        signIn.signIn("{}");
        assertEquals("picked-token", awaitSignInResult().getString("token"));
        // Null means no activity was started for a result since the last one taken.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // an expired account cannot be refreshed silently: it is signed out and the screen opens;
        // the player cancels it
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("old-token", true));
        signIn.signIn("{\"expired\": true}");
        // The failed silent refresh is handled on the main looper; only after idling is the
        // account cleared and the screen started.
        shadowOf(Looper.getMainLooper()).idle();
        screen = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, GoogleSignIn.signInResult(12501));
        result = awaitSignInResult();
        assertEquals(1, result.getInt("code"));
        assertEquals(12501, result.getInt("error"));

        // the account is gone by the time the silent sign-in fails: the screen opens
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("old-token", true));
        signIn.signIn("{\"expired\": true}");
        // Clearing the account between the call and the looper run covers a silent sign-in that
        // fails after the account is gone.
        GoogleSignIn.setLastSignedInAccount(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Compared by component, as each start builds a new intent.
        assertEquals(screen.intent.getComponent(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());

        // "force" signs the cached account out and opens the screen to pick another; Unity gets
        // no result for the account it let go
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("kept-token", false));
        signIn.signIn("{\"force\": true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityPlayer.sentMessages().toString().contains("OnSignInResult"));
        assertEquals(screen.intent.getComponent(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));

        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("kept-token", false));
        signIn.signOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UNITY_OBJECT + ".OnSignOutResult(null)", last());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    /** The result may come from a background thread (while the advertising id is fetched). */
    private static JSONObject awaitSignInResult() throws Exception {
        String prefix = UNITY_OBJECT + ".OnSignInResult(";
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String message = last();
            if (message != null && message.startsWith(prefix)) {
                UnityPlayer.clearMessages();
                // Drops the prefix and the closing parenthesis, e.g.
                // "GoogleLogin.OnSignInResult({...})" leaves "{...}".
                return new JSONObject(message.substring(prefix.length(), message.length() - 1));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no OnSignInResult in " + UnityPlayer.sentMessages());
    }

    private static String last() {
        java.util.List<String> messages = UnityPlayer.sentMessages();
        // Null when nothing was sent, so callers can test the message without an index error.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
