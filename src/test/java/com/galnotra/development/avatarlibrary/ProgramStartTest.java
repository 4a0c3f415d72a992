/*
 * Launches the game activity, checks which views and fragment it shows, then confirms that the SDK
 * instance from before the launch is still the one in use. A login broadcast sent through it must
 * reach Unity as a failure message.
 */
package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.development.avatarlibrary.invitation.MessageFragment;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.common.constant.LoginType;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program start. The launcher activity shows the Unity view with the web layouts and the
 * navigation bar hidden and the message fragment in place, and its SDK observer is on the SDK
 * instance the Application initialised (an SDK-side login event reaches Unity).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    @Test
    public void launchShowsUnityAndJoinsTheApplicationsSdk() {
        // The Application is fetched before the SDK instance is read, so appSdk is the instance
        // from before the activity launches.
        RuntimeEnvironment.getApplication();
        LilithSDK appSdk = LilithSDK.getInstance();
        AvatarUnityPlayerActivity activity = GameHost.launch().get();

        ViewGroup unity = activity.findViewById(R.id.unity);
        assertTrue(unity.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.web_full_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.web_float_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.navigation_bar).getVisibility());
        MessageFragment messages = (MessageFragment) activity.getFragmentManager().findFragmentByTag("messageFragment");
        // The fragment's root view must sit directly in messageFrame, not just anywhere in the
        // layout.
        assertSame(activity.findViewById(R.id.messageFrame), messages.getView().getParent());

        // The launch must not have replaced the instance; otherwise the activity's observer could
        // be on a different one.
        assertSame(appSdk, LilithSDK.getInstance());
        // Sets the object name the message on the last line is prefixed with.
        LoginHelper.name = "LoginManager";
        SdkRuntime.getInstance().sendBroadcast(new Intent(SdkConstants.Broadcast.getAction(SdkRuntime.getInstance().getContext()))
                .putExtra("type", 3).putExtra("success", false).putExtra("login_type", LoginType.TYPE_GOOGLE_LOGIN));
        // Idling the main looper runs the broadcast receiver before sentMessages is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.sentMessages().toString().contains("LoginManager.OnLoginFailed("));
    }
}
