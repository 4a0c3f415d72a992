/*
 * Reports notch geometry for devices that expose only a yes/no notch feature flag, treating the
 * notch as a strip as deep as the status bar along the edge the notch faces. init asks an
 * FtFeature class, found by reflection, whether the feature is supported and stores the answer.
 * Both query methods then combine that flag with the owning component's actual orientation, the
 * screen size and the status bar height. On Android 9 and above init returns early, so the flag
 * stays false and the queries report no notch.
 */
package sh.lilith.component.notch;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NotchCompatVivo implements NotchComponent.INotchCompat {

    private NotchComponent component;

    /**
     * Stays false unless the reflective check succeeds and returns true; every query checks it
     * first.
     */
    private boolean supportsNotch = false;

    private static final int MASK_SUPPORTS_NOTCH = 0x00000020;

    @Override
    public void init(Activity activity, NotchComponent component) {
        this.component = component;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !shouldAbandonSystemApiAfterPie()) {
            return;
        }

        try {
            Class<?> FtFeature = Class.forName("android.util.FtFeature");
            if (FtFeature != null) {
                Method isFeatureSupport = FtFeature.getDeclaredMethod("isFeatureSupport", int.class);
                if (isFeatureSupport != null) {
                    isFeatureSupport.setAccessible(true);
                    // The reflective result is unboxed here; any exception in this block leaves
                    // supportsNotch false.
                    supportsNotch = (Boolean) isFeatureSupport.invoke(null, MASK_SUPPORTS_NOTCH);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Rect getSafeAreaInsets(Activity activity) {
        Rect insets = new Rect();
        if (supportsNotch) {
            int actualOrientation = component.getActualOrientation();
            // The status bar height is used as the notch depth: with 80, portrait gives top 80,
            // landscape left 80, and an unknown orientation an all-zero Rect.
            int notchHeight = Utils.getStatusBarHeight(activity);
            switch (actualOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    insets.top = notchHeight;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    insets.bottom = notchHeight;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    insets.right = notchHeight;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    insets.left = notchHeight;
                    break;
                default:
                    break;
            }
        }
        return insets;
    }

    @Override
    public List<Rect> getNotchAreas(Activity activity) {
        if (supportsNotch) {
            Point screenSize = Utils.getScreenSize(activity);
            int notchHeight = Utils.getStatusBarHeight(activity);
            // Each orientation builds a full-length strip on the notch edge. With screenSize
            // (1080, 2340) and height 80, portrait gives Rect(0, 0, 1080, 80) and reverse portrait
            // Rect(0, 2260, 1080, 2340). An unmatched orientation, including -1, still returns a
            // one-element list holding an all-zero Rect.
            Rect notchArea = new Rect();
            int actualOrientation = component.getActualOrientation();
            switch (actualOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    notchArea.left = 0;
                    notchArea.top = screenSize.y - notchHeight;
                    notchArea.right = screenSize.x;
                    notchArea.bottom = screenSize.y;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    notchArea.left = screenSize.x - notchHeight;
                    notchArea.top = 0;
                    notchArea.right = screenSize.x;
                    notchArea.bottom = screenSize.y;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    notchArea.left = 0;
                    notchArea.top = 0;
                    notchArea.right = notchHeight;
                    notchArea.bottom = screenSize.y;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    notchArea.left = 0;
                    notchArea.top = 0;
                    notchArea.right = screenSize.x;
                    notchArea.bottom = notchHeight;
                    break;
                default:
                    break;
            }
            List<Rect> notchAreas = new ArrayList<>();
            notchAreas.add(notchArea);
            return notchAreas;
        }
        // null, not an empty list, when the feature is unsupported.
        return null;
    }

    @Override
    public void applyNotch(Activity activity) {
    }

    /**
     * false keeps the platform cutout API in charge on Android 9 and above.
     */
    @Override
    public boolean shouldAbandonSystemApiAfterPie() {
        return false;
    }
}
