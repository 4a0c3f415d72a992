package sh.lilith.component;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The platform cutout path (API 28+). Insets are reported only for a window with FLAG_FULLSCREEN
 * and no action bar; otherwise the status or action bar already keeps content off the notch.
 */
@RunWith(RobolectricTestRunner.class)
public class NotchComponentTest {

    /**
     * The launch always reports zero insets with no notch list.
     */
    private static final String ZERO = "insets Rect(0, 0 - 0, 0) null";

    /** What the window manager does on a phone with a 40 px notch in the middle of the top edge. */
    private static void giveDisplayCutout(HostActivity host) {
        InsetsController insetsController = host.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        // A copy of the current state with the cutout set: 40 px at the top, bounding rect x 120
        // to 200 (80 px wide), 40 px high.
        InsetsState state = new InsetsState(insetsController.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 40, 0, 0), null, new Rect(120, 0, 200, 40), null, null));
        insetsController.onStateChanged(state);
        // Idling delivers the changed state to the component.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fullscreenWindowWithoutActionBarGetsTheCutoutAsSafeAreaInsets() {
        HostActivity host = Hosts.launch(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen, true).get();
        giveDisplayCutout(host);

        // SHORT_EDGES lets content reach into the cutout, which is why the insets are reported.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                host.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals(Arrays.asList(ZERO, "insets Rect(0, 40 - 0, 0) [Rect(120, 0 - 200, 40)]"), host.events);
    }

    @Test
    public void windowWithStatusBarOrActionBarGetsNoInsets() {
        HostActivity withActionBar = Hosts.launch(android.R.style.Theme_DeviceDefault_Light_DarkActionBar, false).get();
        HostActivity withStatusBar = Hosts.launch(android.R.style.Theme_DeviceDefault_NoActionBar, false).get();
        giveDisplayCutout(withActionBar);
        giveDisplayCutout(withStatusBar);

        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT,
                withActionBar.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // Only the launch event: the cutout adds no insets under an action bar or status bar.
        assertEquals(Arrays.asList(ZERO), withActionBar.events);
        assertEquals(Arrays.asList(ZERO), withStatusBar.events);
    }
}
