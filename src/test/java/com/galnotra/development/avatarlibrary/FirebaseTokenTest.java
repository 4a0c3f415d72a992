/*
 * Launches the game and checks that LoginHelper kept the Firebase token without sending it. It
 * then sets LoginHelper.name and re-creates the activity, so the start sends OnFirebaseToken to
 * that object. Last, a refreshed token from the messaging service is both sent and kept.
 */
package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Firebase token reaches Unity as OnFirebaseToken from the activity's start and from the
 * messaging service's onNewToken; before Unity names its object the token is only kept.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTokenTest {

    @Test
    public void tokenReachesUnityFromTheActivityAndTheMessagingService() {
        ActivityController<AvatarUnityPlayerActivity> game = GameHost.launch();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, LoginHelper.token);
        assertFalse(UnityPlayer.sentMessages().toString().contains("OnFirebaseToken"));

        // The receiver name is set directly before the re-creation, so the new start has an object
        // to send to.
        LoginHelper.name = "LoginManager";
        game.recreate();
        GameHost.idle();
        assertTrue(UnityPlayer.sentMessages().contains("LoginManager.OnFirebaseToken(" + token + ")"));

        // The service is created before onNewToken runs on it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("refreshed-token");
        assertTrue(UnityPlayer.sentMessages().contains("LoginManager.OnFirebaseToken(refreshed-token)"));
        assertEquals("refreshed-token", LoginHelper.token);
    }
}
