/*
 * Launches the game activity and reads Unity's side from UnityPlayer's recorded messages, taking
 * the last one as Unity's answer to each action. The single test runs in a fixed order that later
 * steps rely on. First it checks that a second show keeps the first dialog, that sure sends
 * onQuitApp, and that a dismiss hides the dialog. Then it checks that the next show builds a fresh
 * dialog and that cancel closes it. Last comes the back key, before and after the message tab
 * opens.
 */
package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The quit dialog Unity shows answers onQuitApp on sure and goes away on cancel or when Unity
 * dismisses it; the back key, with the message tab open or not, gives Unity onBackPressed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppQuitTest {

    @Test
    public void quitDialogAndBackKeyTellUnity() {
        AvatarUnityPlayerActivity activity = GameHost.launch().get();
        // Names the Unity object that every expected message below starts with.
        AppQuitHelper.registerObj("QuitHandler");

        AppQuitHelper.show(activity);
        Dialog quit = ShadowDialog.getLatestDialog();
        // A show while the dialog is up must not stack a second one, so the latest dialog stays
        // the same instance.
        AppQuitHelper.show(activity);
        assertSame(quit, ShadowDialog.getLatestDialog());
        quit.findViewById(R.id.sureButton).performClick();
        assertEquals("QuitHandler.onQuitApp()", last());
        assertFalse(quit.findViewById(R.id.cancelButton).isClickable());
        AppQuitHelper.dismiss();
        assertFalse(quit.isShowing());

        AppQuitHelper.show(activity);
        Dialog again = ShadowDialog.getLatestDialog();
        // Once dismissed, the dialog is not reshown; show creates a new instance.
        assertNotSame(quit, again);
        again.findViewById(R.id.cancelButton).performClick();
        // Runs the work the click left on the main looper before isShowing is read.
        GameHost.idle();
        assertFalse(again.isShowing());
        AppQuitHelper.show(activity);
        assertTrue(ShadowDialog.getLatestDialog() != again && ShadowDialog.getLatestDialog().isShowing());
        AppQuitHelper.dismiss();

        // Clearing makes last() reflect only the back key's message.
        UnityPlayer.clearMessages();
        backKey(activity);
        assertEquals("QuitHandler.onBackPressed()", last());
        // Item 2 opens the message tab, and back must still reach Unity from there.
        NavigationBar.instance.setNavigationItem(2);
        GameHost.idle();
        assertTrue(NavigationBar.instance.IsMessageOpen());
        UnityPlayer.clearMessages();
        backKey(activity);
        assertEquals("QuitHandler.onBackPressed()", last());
    }

    /**
     * Sends a full press, down then up, and idles so anything the activity posted has run before
     * messages are read.
     */
    private static void backKey(AvatarUnityPlayerActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameHost.idle();
    }

    /**
     * Returns null when nothing was sent, so the assertion fails on a mismatch rather than an
     * index error.
     */
    private static String last() {
        List<String> sent = UnityPlayer.sentMessages();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }
}
