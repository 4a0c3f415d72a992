/*
 * Computes safe-area insets and notch rectangles for devices that describe their cutout through a
 * vendor system property instead of the platform DisplayCutout API. init reads the property once
 * by reflection and parses it into a portrait-orientation rectangle. getSafeAreaInsets and
 * getNotchAreas later rotate that rectangle to match the owning NotchComponent's actual
 * orientation. On Android 9 and above init stops early, because shouldAbandonSystemApiAfterPie
 * returns false, so the rectangle stays null and both queries return empty results.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotchCompatOppo implements NotchComponent.INotchCompat {

    /**
     * Owning component, asked on every query for the actual orientation that selects the rotation.
     */
    private NotchComponent component;

    // Rect(left, top, right, bottom)
    // 系统属性格式为 "left,top:right,bottom"
    private Rect notchRectInPortrait;

    @Override
    public void init(Activity activity, NotchComponent component) {
        this.component = component;

        // Leaving notchRectInPortrait null here makes getSafeAreaInsets return an all-zero Rect
        // and getNotchAreas return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !shouldAbandonSystemApiAfterPie()) {
            // Android 9 及以上使用系统API，所以不处理
            return;
        }

        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            if (SystemProperties != null) {
                Method get = SystemProperties.getDeclaredMethod("get", String.class);
                if (get != null) {
                    get.setAccessible(true);
                    String notchDescription = (String) get.invoke(null, "ro.oppo.screen.heteromorphism");
                    // Expects four integers in the form left,top:right,bottom; for example
                    // "80,0:1000,100" yields Rect(80, 0, 1000, 100). A value that does not match
                    // leaves the rectangle null.
                    Pattern pattern = Pattern.compile("(\\d+)\\,(\\d+)\\:(\\d+)\\,(\\d+)");
                    Matcher matcher = pattern.matcher(notchDescription);
                    if (matcher.matches() && matcher.groupCount() >= 4) {
                        int left = Integer.parseInt(matcher.group(1));
                        int top = Integer.parseInt(matcher.group(2));
                        int right = Integer.parseInt(matcher.group(3));
                        int bottom = Integer.parseInt(matcher.group(4));

                        notchRectInPortrait = new Rect(
                                left,
                                top,
                                right,
                                bottom
                        );
                    }
                }
            }
        } catch(Exception e) {
            // Any failure here is logged and leaves the rectangle null, so the device is treated
            // as having no notch.
            e.printStackTrace();
        }
    }

    /**
     * Only the notch's portrait bottom edge is used, as its depth from the top, and it is moved to
     * whichever edge the notch faces. With Rect(80, 0, 1000, 100), portrait gives top 100, reverse
     * portrait bottom 100, reverse landscape right 100 and landscape left 100. Any other
     * orientation, including -1, returns an all-zero Rect.
     */
    @Override
    public Rect getSafeAreaInsets(Activity activity) {
        Rect insets = new Rect();
        if (notchRectInPortrait != null) {
            int actualOrientation = component.getActualOrientation();
            switch (actualOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    insets.top = notchRectInPortrait.bottom;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    insets.bottom = notchRectInPortrait.bottom;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    insets.right = notchRectInPortrait.bottom;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    insets.left = notchRectInPortrait.bottom;
                    break;
                default:
                    break;
            }
        }
        return insets;
    }

    @Override
    public List<Rect> getNotchAreas(Activity activity) {
        if (notchRectInPortrait != null) {
            int actualOrientation = component.getActualOrientation();
            Rect notchArea = null;
            Point screenSize = Utils.getScreenSize(activity);
            switch (actualOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    notchArea = new Rect(notchRectInPortrait);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    // Rotated 180 degrees, so each edge is mirrored against the screen size. With
                    // screenSize (1080, 2340) and Rect(80, 0, 1000, 100) this gives Rect(80, 2240,
                    // 1000, 2340).
                    notchArea = new Rect(
                            screenSize.x - notchRectInPortrait.right,
                            screenSize.y - notchRectInPortrait.bottom,
                            screenSize.x - notchRectInPortrait.left,
                            screenSize.y - notchRectInPortrait.top
                    );
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    // A quarter turn: the portrait depth runs along x from the right edge and the
                    // portrait x-span becomes the y-span. With screenSize.x 2340 the same example
                    // gives Rect(2240, 80, 2340, 1000).
                    notchArea = new Rect(
                            screenSize.x - notchRectInPortrait.bottom,
                            notchRectInPortrait.left,
                            screenSize.x - notchRectInPortrait.top,
                            notchRectInPortrait.right
                    );
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    // The opposite quarter turn: the depth runs along x from the left edge and the
                    // x-span is mirrored against screenSize.y. With screenSize.y 1080 the example
                    // gives Rect(0, 80, 100, 1000).
                    notchArea = new Rect(
                            notchRectInPortrait.top,
                            screenSize.y - notchRectInPortrait.right,
                            notchRectInPortrait.bottom,
                            screenSize.y - notchRectInPortrait.left
                    );
                    break;
                default:
                    break;
            }
            // An unrecognised orientation leaves notchArea null, so the method returns null rather
            // than an empty list.
            if (notchArea != null) {
                List<Rect> notchAreas = new ArrayList<>();
                notchAreas.add(notchArea);
                return notchAreas;
            }
        }
        return null;
    }

    /**
     * Nothing on the window is changed for this helper.
     */
    @Override
    public void applyNotch(Activity activity) {
    }

    /**
     * false keeps the platform DisplayCutout path on Android 9 and above, both in init here and in
     * NotchComponent.
     */
    @Override
    public boolean shouldAbandonSystemApiAfterPie() {
        return false;
    }
}
