/*
 * Supplies notch geometry from a device utility found by reflection, for devices below API 28 that
 * report a notch. init decides once whether the notch is in effect: the device must report one,
 * the display setting must leave it shown, and either the app or the activity must opt in. It then
 * caches the size pair. The inset and area queries later turn that pair into rectangles for the
 * owning component's current orientation. When init does not set the size, insets are empty and
 * areas are null.
 */
package sh.lilith.component.notch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Huawei刘海屏
 */
public class NotchCompatHuawei implements NotchComponent.INotchCompat {
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * Pair read from the device utility: the code uses the first element as the notch extent along
     * the edge and the second as its depth. Null until init finds a notch in effect.
     */
    private int[] notchSize;
    /**
     * Set by init and read by both queries for the current orientation, so the queries must not
     * run before init.
     */
    private NotchComponent component;

    private boolean isNotchSupportedByDevice() {
        boolean ret = false;
        try {
            Class<?> huaweiNotch = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = huaweiNotch.getDeclaredMethod("hasNotchInScreen");
            // Any reflection failure, such as the class being absent, is printed and reported as
            // no notch.
            ret = (Boolean) hasNotchInScreen.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private boolean isNotchSupportedBySettings(final Activity activity) {
        int settingStatus = Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0);
        // A setting value of 0, which is also the default when the setting is missing, is taken
        // as the notch area being shown; any other value disables notch handling.
        return settingStatus == 0;
    }

    private boolean isNotchSupportedByApp(final Activity activity) {
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                Bundle metaData = ai.metaData;
                // Reads the application-level opt-in meta-data; a missing key counts as false.
                return metaData.getBoolean("android.notch_support", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isNotchSupportedByActivity(final Activity activity) {
        try {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            Class clazz = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor constructor = clazz.getDeclaredConstructor(WindowManager.LayoutParams.class);
            if (constructor != null) {
                constructor.setAccessible(true);
                Object mLayoutParamsEx = constructor.newInstance(params);

                Method method = clazz.getDeclaredMethod("getHwFlags");
                method.setAccessible(true);
                Integer flags = (Integer) method.invoke(mLayoutParamsEx);
                // When the flag bit is not set, the method falls through to the activity's
                // meta-data rather than returning false.
                if ((flags & FLAG_NOTCH_SUPPORT) == FLAG_NOTCH_SUPPORT) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Second source: the same opt-in key declared on this activity's manifest entry.
            ComponentName cn = new ComponentName(activity, activity.getClass());
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (activityInfo != null && activityInfo.metaData != null) {
                Bundle metas = activityInfo.metaData;
                return metas.getBoolean("android.notch_support", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void init(final Activity activity, final NotchComponent component) {
        this.component = component;
        // shouldAbandonSystemApiAfterPie is false, so on API 28 and later init returns here and
        // leaves notchSize null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !shouldAbandonSystemApiAfterPie()) {
            return;
        }
        // The checks short-circuit left to right, so the reflective device check runs first and
        // the activity check runs only when the app has not opted in.
        if (this.isNotchSupportedByDevice() && isNotchSupportedBySettings(activity)
                && (this.isNotchSupportedByApp(activity) || this.isNotchSupportedByActivity(activity))) {
            try {
                Class<?> HwNotchSizeUtil = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getDeclaredMethod("getNotchSize");
                get.setAccessible(true);
                int[] ret = (int[]) get.invoke(null);
                // A result shorter than two elements is discarded, since both elements are indexed
                // later.
                if (ret != null && ret.length >= 2) {
                    notchSize = ret;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void applyNotch(final Activity activity) {
        // Nothing is set on the window; this implementation only reports geometry.
        return;
    }

    @Override
    public boolean shouldAbandonSystemApiAfterPie() {
        return false;
    }

    @Override
    public Rect getSafeAreaInsets(Activity activity) {
        Rect insets = new Rect();
        if (notchSize != null) {
            int actualOrientation = component.getActualOrientation();
            // Only the four fixed orientations give an inset; any other value, such as an
            // unspecified one, leaves all sides 0.
            switch (actualOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    insets.top = notchSize[1];
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    insets.left = notchSize[1];
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    insets.bottom = notchSize[1];
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    insets.right = notchSize[1];
                    break;
            }
        }
        return insets;
    }

    @Override
    public List<Rect> getNotchAreas(Activity activity) {
        if (notchSize != null) {
            int actualOrientation = component.getActualOrientation();
            Point screenSize = Utils.getScreenSize(activity);
            Rect rect = null;
            switch (actualOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    // Example: a width of 1080 and a notch pair of [400, 80] give a centred
                    // rectangle (340, 0, 740, 80).
                    rect = new Rect((screenSize.x - notchSize[0]) / 2, 0,
                            (screenSize.x + notchSize[0]) / 2, notchSize[1]);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    // The notch turns to the left edge: if the reported height is 1080, the same
                    // pair gives (0, 340, 80, 740).
                    rect = new Rect(0, (screenSize.y - notchSize[0]) / 2,
                            notchSize[1], (screenSize.y + notchSize[0]) / 2);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    rect = new Rect((screenSize.x - notchSize[0]) / 2, screenSize.y - notchSize[1],
                            (screenSize.x + notchSize[0]) / 2, screenSize.y);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    // Right edge: with a reported size of 2340 by 1080, the pair gives (2260, 340,
                    // 2340, 740).
                    rect = new Rect(screenSize.x - notchSize[1], (screenSize.y - notchSize[0]) / 2,
                            screenSize.x, (screenSize.y + notchSize[0]) / 2);
                    break;
            }
            // Null for an orientation outside the four cases, the same as when there is no notch.
            if (rect != null) {
                List<Rect> areas = new ArrayList<>();
                areas.add(rect);
                return areas;
            }
        }
        return null;
    }
}
