package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The notch size and the screen rotation reach the Unity object registered with
 * NotchScreenUnityBridge, on a phone set to Arabic (whose default digits are not ASCII).
 */
@RunWith(RobolectricTestRunner.class)
public class NotchRotationTest {

    @Test
    @Config(qualifiers = "ar")
    public void notchAndRotationReachUnityOnAnArabicPhone() throws Exception {
        ActivityController<AvatarUnityPlayerActivity> game = GameHost.launch();
        AvatarUnityPlayerActivity act = game.get();
        UnityPlayer.clearMessages();

        // the OS's part: the window's insets get an 80 px notch at the top, before Unity registers
        // (the size is kept and replayed on registration)
        View decor = act.getWindow().getDecorView();
        // Sets an 80 px top inset with its bounding rect at the top edge. requestApplyInsets then
        // makes the window dispatch it.
        decor.getViewRootImpl().getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        decor.requestApplyInsets();
        GameHost.idle();
        // the window's own inset handling still runs: a 90 px navigation bar gets its background
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 90))
                .setInsetsIgnoringVisibility(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 90))
                .setVisible(WindowInsets.Type.navigationBars(), true).build());
        View navigationBackground = decor.findViewById(android.R.id.navigationBarBackground);
        assertEquals(90, navigationBackground.getLayoutParams().height);
        // Registration comes after the notch, so the single message is the kept size replayed.
        NotchScreenUnityBridge.registerObject("ScreenManager");
        assertEquals(Collections.singletonList("ScreenManager.OnNotchSizeChanged({\"left\":0,\"top\":80,\"right\":0,\"bottom\":0})"),
                UnityPlayer.sentMessages());
        // invitation cards then sit below the notch
        InvitationTest.unity("addInvitation", act, InvitationTest.invite("a1"), false, true, false, 0f);
        // The cards' top margin equals the notch's 80 px top inset.
        assertEquals(80, ((ViewGroup.MarginLayoutParams) act.findViewById(R.id.message_root).getLayoutParams()).topMargin);

        // the player turns the phone to landscape
        UnityPlayer.clearMessages();
        // The rotation is set on the display before the configuration change.
        // OnOrientationChanged(1) carries Surface.ROTATION_90, whose value is 1.
        shadowOf(act.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Configuration landscape = new Configuration(act.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.configurationChange(landscape);
        game.configurationChange(landscape); // the same rotation again sends nothing
        GameHost.idle();
        assertEquals(Collections.singletonList("ScreenManager.OnOrientationChanged(1)"), UnityPlayer.sentMessages());
    }
}
