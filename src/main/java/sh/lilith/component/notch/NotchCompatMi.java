/*
 * Treats the status bar strip as the notch region for devices below API 28 whose system property
 * marks a notch. init caches which orientations should get insets, reading them first from extra
 * flags on the window's layout parameters and otherwise from an app meta-data string. The inset
 * and area queries then use the status bar height on the edge that matches the owning component's
 * current orientation, but only for the cached orientations. applyNotch separately sets all three
 * extra flags on the window through a window method found by reflection.
 */
package sh.lilith.component.notch;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 小米刘海屏
 */
class NotchCompatMi implements NotchComponent.INotchCompat {
    private static final int FLAG_DRAW_ON = 0x00000100;
    private static final int FLAG_DRAW_PORTRAIT = 0x00000200;
    private static final int FLAG_DRAW_LANDSCAPE = 0x00000400;

    /**
     * Orientation constants that get insets; null when the device has no notch, on API 28 and
     * later, or when neither the flags nor the meta-data name an orientation.
     */
    private int[] insetsSupportedOrientations;
    private NotchComponent component;

    private boolean isNotchSupportedByDevice() {
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            if (SystemProperties != null) {
                Method getInt = SystemProperties.getDeclaredMethod("getInt", String.class, int.class);
                if (getInt != null) {
                    getInt.setAccessible(true);
                    // The hidden SystemProperties.getInt is called with a default of 0, and only a
                    // value of exactly 1 counts as a notch; any reflection failure counts as none.
                    int result = (int) getInt.invoke(null, "ro.miui.notch", 0);
                    if (result == 1) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void init(final Activity activity, final NotchComponent component) {
        this.component = component;
        // shouldAbandonSystemApiAfterPie is false, so on API 28 and later no orientations are
        // cached and every query reports nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !shouldAbandonSystemApiAfterPie()) {
            return;
        }
        if (isNotchSupportedByDevice()) {
            insetsSupportedOrientations = getInsetsSupportedOrientations(activity);
        }
    }

    @Override
    public void applyNotch(final Activity activity) {
        // Unlike init, this path has no API level check, and it repeats the reflective property
        // read on every call.
        if (!isNotchSupportedByDevice()) {
            return;
        }
        try {
            Method addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
            if (addExtraFlags != null) {
                addExtraFlags.setAccessible(true);
                // The three flags are combined by bitwise OR and added in one call; failures are
                // printed and the window is left as is.
                addExtraFlags.invoke(activity.getWindow(), FLAG_DRAW_ON | FLAG_DRAW_PORTRAIT | FLAG_DRAW_LANDSCAPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean shouldAbandonSystemApiAfterPie() {
        return false;
    }

    private int[] getInsetsSupportedOrientations(final Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        try {
            // extraFlags is read by reflection from the layout parameters object; a missing field
            // falls back to the meta-data check below.
            Field extraFlagsField = layoutParams.getClass().getDeclaredField("extraFlags");
            if (extraFlagsField != null) {
                extraFlagsField.setAccessible(true);
                int extraFlags = (Integer) extraFlagsField.get(layoutParams);
                // Once the first flag is set, the flags decide alone: with neither orientation bit
                // the result is null and the meta-data is not consulted.
                if ((extraFlags & FLAG_DRAW_ON) == FLAG_DRAW_ON) {
                    if ((extraFlags & FLAG_DRAW_PORTRAIT) == FLAG_DRAW_PORTRAIT && (extraFlags & FLAG_DRAW_LANDSCAPE) == FLAG_DRAW_LANDSCAPE) {
                        // Each orientation bit enables both directions of that orientation, so
                        // with both bits set all four orientations are returned.
                        return new int[]{ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
                    } else if ((extraFlags & FLAG_DRAW_PORTRAIT) == FLAG_DRAW_PORTRAIT) {
                        return new int[]{ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT};
                    } else if ((extraFlags & FLAG_DRAW_LANDSCAPE) == FLAG_DRAW_LANDSCAPE) {
                        return new int[]{ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
                    } else {
                        return null;
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        String config = null;
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                Bundle metaData = ai.metaData;
                // Example: a meta-data value of portrait yields both portrait directions; the
                // match is exact, so any other spelling gives null.
                config = metaData.getString("notch.config", null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (config != null) {
            if ("portrait|landscape".equals(config)) {
                return new int[]{ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
            } else if ("portrait".equals(config)) {
                return new int[]{ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT};
            } else if ("landscape".equals(config)) {
                return new int[]{ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
            }
        }
        return null;
    }

    private boolean shouldApplyInsets(int orientation) {
        if (insetsSupportedOrientations != null) {
            // Linear search over at most four entries; null means no orientation qualifies.
            for (int o: insetsSupportedOrientations) {
                if (o == orientation) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Rect getSafeAreaInsets(Activity activity) {
        int actualOrientation = component.getActualOrientation();
        Rect insets = new Rect();
        if (shouldApplyInsets(actualOrientation)) {
            int statusBarHeight = Utils.getStatusBarHeight(activity);
            // The cached orientations are only the four handled here, so when insets apply exactly
            // one side is set.
            switch (actualOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    // Example: a status bar height of 66 in portrait gives insets with top 66 and
                    // the other sides 0.
                    insets.top = statusBarHeight;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    insets.left = statusBarHeight;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    insets.bottom = statusBarHeight;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    insets.right = statusBarHeight;
                    break;
            }
        }
        return insets;
    }

    @Override
    public List<Rect> getNotchAreas(Activity activity) {
        int actualOrientation = component.getActualOrientation();
        if (shouldApplyInsets(actualOrientation)) {
            Point screenSize = Utils.getScreenSize(activity);
            int statusBarHeight = Utils.getStatusBarHeight(activity);
            Rect rect = new Rect();
            switch (actualOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    rect.left = 0;
                    rect.top = 0;
                    // The area spans the whole edge, not just a centred notch: a width of 1080 and
                    // a status bar of 66 give (0, 0, 1080, 66).
                    rect.right = screenSize.x;
                    rect.bottom = statusBarHeight;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    rect.left = 0;
                    rect.top = 0;
                    rect.right = statusBarHeight;
                    rect.bottom = screenSize.y;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    rect.left = 0;
                    // With a reported height of 2340 and a status bar of 66, the strip runs from
                    // 2274 to 2340 at the bottom.
                    rect.top = screenSize.y - statusBarHeight;
                    rect.right = screenSize.x;
                    rect.bottom = screenSize.y;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    // Mirrors the landscape case on the right edge, starting the strip one status
                    // bar height before the reported width.
                    rect.left = screenSize.x - statusBarHeight;
                    rect.top = 0;
                    rect.right = screenSize.x;
                    rect.bottom = screenSize.y;
                    break;
            }
            List<Rect> areas = new ArrayList<>();
            areas.add(rect);
            return areas;
        }
        // Null, not an empty list, when the current orientation gets no inset.
        return null;
    }
}
