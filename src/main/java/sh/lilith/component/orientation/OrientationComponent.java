/*
 * Tracks two screen orientations for a mounted activity and tells registered listeners when either
 * changes. The device orientation comes from a rotation read against the natural orientation,
 * while the actual orientation also needs the current configuration and the activity's requested
 * orientation to allow it. onMount keeps the activity weakly and works out the natural orientation
 * first, because every later rotation mapping reads isDefaultPortrait. It then seeds both fields
 * and enables a sensor listener. Sensor callbacks, configuration changes and requested-orientation
 * changes recompute the fields and notify listeners only when a stored value differs, and
 * onUnmount drops the activity and disables the sensor listener.
 */
package sh.lilith.component.orientation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.lilith.component.base.Component;
import sh.lilith.component.base.Components;

public class OrientationComponent extends Component<OrientationApi.OrientationComponentListener> {

    /**
     * Held weakly so this component does not keep the activity alive; once cleared or collected,
     * getActivity returns null and every query falls back to an UNSPECIFIED or UNDEFINED value.
     */
    private WeakReference<Activity> activityReference;
    private OrientationEventListener mOrientationEventListener;

    /**
     * True when rotation 0 means portrait. It stays true until onMount computes it, and it becomes
     * false if the natural orientation comes back as landscape or UNDEFINED.
     */
    private boolean isDefaultPortrait = true;
    /**
     * 当前实际方向
     */
    private int actualOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * 判断设备的方向
     */
    private int deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    protected OrientationComponent() {
    }

    @Override
    protected void onMount(Components components, Activity activity) {
        activityReference = new WeakReference<Activity>(activity);
        // The natural orientation is computed only once, at mount time, before the first values
        // that depend on it.
        isDefaultPortrait = getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT;
        // getActualOrientationImpl returns the SENSOR_ variants when the rotation does not match
        // an allowed orientation; at mount they are narrowed to plain landscape or portrait so the
        // stored value is concrete, while UNSPECIFIED (no activity) is kept.
        actualOrientation = getActualOrientationImpl();
        if (actualOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            actualOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        else if (actualOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
            actualOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        deviceOrientation = getDeviceOrientationImpl();

        // 初始化设备方向检测器
        mOrientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                boolean actualChanged = false;
                boolean deviceChanged = false;
                // 先将角度转为屏幕旋转值，不在范围内则为 -1
                int rotation = -1;
                // Only angles within 10 degrees of 0, 90, 180 or 270 count; the gaps leave
                // rotation at -1 so the stored device orientation holds between positions.
                // Example: 45 keeps -1, 95 gives ROTATION_270 and 265 gives ROTATION_90, so the
                // angle maps to the opposite display rotation.
                if (orientation == ORIENTATION_UNKNOWN) {
                    rotation = -1;
                } else if (orientation > 350 || orientation < 10) {
                    rotation = Surface.ROTATION_0;
                } else if (orientation > 80 && orientation < 100) {
                    rotation = Surface.ROTATION_270;
                } else if (orientation > 170 && orientation < 190) {
                    rotation = Surface.ROTATION_180;
                } else if (orientation > 260 && orientation < 280) {
                    rotation = Surface.ROTATION_90;
                }

                // 判断如果设备方向没变，则不更新
                if (rotation < 0) {
                    // do nothing
                } else {
                    // Uses the rotation derived from the sensor angle rather than the display
                    // rotation, so the device orientation can change even when the screen does not
                    // rotate.
                    int newDeviceOrientation = getDeviceOrientationImpl(rotation);
                    if (newDeviceOrientation != deviceOrientation) {
                        deviceOrientation = newDeviceOrientation;
                        deviceChanged = true;
                    }
                }

                // 判断如果实际方向没变，则不更新
                int newActualOrientation = getActualOrientationImpl();
                // Unlike updateOrientations, this path ignores the SENSOR_ markers and UNSPECIFIED
                // instead of narrowing them, so a rotation the requested orientation does not
                // allow leaves the previous actual orientation in place.
                if (newActualOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                        newActualOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
                        newActualOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ||
                        newActualOrientation == actualOrientation) {
                    // do nothing
                } else {
                    actualChanged = true;
                    actualOrientation = newActualOrientation;
                }

                // For each listener the device callback is made before the actual callback, and
                // both values are already stored when either is delivered.
                if (actualChanged || deviceChanged) {
                    List<OrientationApi.OrientationComponentListener> listeners = getListeners();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (OrientationApi.OrientationComponentListener listener : listeners) {
                            if (deviceChanged) {
                                listener.onDeviceOrientationChanged(deviceOrientation);
                            }
                            if (actualChanged) {
                                listener.onActualOrientationChanged(actualOrientation);
                            }
                        }
                    }
                }
            }
        };
        mOrientationEventListener.enable();

    }

    @Override
    protected void onUnmount(Components components, Activity activity) {
        // Clearing the reference makes getActivity return null, and disabling the sensor listener
        // stops further callbacks; the null check covers an unmount without a prior mount.
        if (activityReference != null)
            activityReference.clear();
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Returns null before onMount, after onUnmount, or once the activity has been collected.
     */
    protected Activity getActivity() {
        if (activityReference == null)
            return null;
        return activityReference.get();
    }

    /**
     * Listeners get the raw Configuration constant before updateOrientations runs, so during
     * onConfigurationOrientationChanged the stored device and actual orientations may still hold
     * their earlier values.
     */
    @Override
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onActivityConfigurationChanged(activity, newConfig);
        List<OrientationApi.OrientationComponentListener> listeners = getListeners();
        if (listeners != null && !listeners.isEmpty()) {
            for (OrientationApi.OrientationComponentListener listener : listeners) {
                listener.onConfigurationOrientationChanged(newConfig.orientation);
            }
        }
        updateOrientations();
    }

    @Override
    public void onActivitySetRequestedOrientation(Activity activity, int orientation) {
        // The requested value is passed on as given; updateOrientations then recomputes from
        // whatever activity.getRequestedOrientation reports.
        super.onActivitySetRequestedOrientation(activity, orientation);
        List<OrientationApi.OrientationComponentListener> listeners = getListeners();
        if (listeners != null && !listeners.isEmpty()) {
            for (OrientationApi.OrientationComponentListener listener : listeners) {
                listener.onRequestedOrientationChanged(orientation);
            }
        }
        updateOrientations();
    }

    /**
     * 获取设备的默认方向（注意，不能千篇一律的当做平板的方向总是横屏）
     */
    private int getDeviceDefaultOrientation() {
        // Infers the natural orientation from the current rotation and configuration: landscape at
        // rotation 0 or 180, or portrait at rotation 90 or 270, means a landscape-natural device.
        // Example: a device showing portrait at ROTATION_90 is landscape-natural, one showing
        // landscape at ROTATION_90 is portrait-natural, and any other configuration value counts
        // as portrait.
        Activity activity = getActivity();
        if (activity != null) {
            int configuration = getConfigurationOrientation();
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && configuration == Configuration.ORIENTATION_LANDSCAPE)
                    || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && configuration == Configuration.ORIENTATION_PORTRAIT)) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

    /**
     * 获取设备当前方向
     */
    public int getConfigurationOrientation() {
        // Returns a Configuration constant, not an ActivityInfo one, so callers must not compare
        // it against the SCREEN_ORIENTATION_ values.
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getResources().getConfiguration().orientation;
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

    /**
     * 获取当前程序要求的方向
     */
    public int getRequestedOrientation() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getRequestedOrientation();
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Reads the live display rotation, unlike the sensor callback, which passes a rotation derived
     * from the angle.
     */
    private int getDeviceOrientationImpl() {
        Activity activity = getActivity();
        if (activity != null) {
            int rotation = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            return getDeviceOrientationImpl(rotation);
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Maps a rotation relative to the natural orientation. Portrait-natural gives 0 to portrait,
     * 90 to landscape, 180 to reverse portrait and 270 to reverse landscape; landscape-natural
     * gives 0 to landscape, 90 to reverse portrait, 180 to reverse landscape and 270 to portrait.
     * Any other value, or no activity, yields UNSPECIFIED.
     */
    private int getDeviceOrientationImpl(int rotation) {
        Activity activity = getActivity();
        if (activity != null) {
            if ((rotation == Surface.ROTATION_0 && isDefaultPortrait)
                    || (rotation == Surface.ROTATION_270 && !isDefaultPortrait)) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if ((rotation == Surface.ROTATION_180 && isDefaultPortrait)
                    || (rotation == Surface.ROTATION_90 && !isDefaultPortrait)) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else if ((rotation == Surface.ROTATION_90 && isDefaultPortrait)
                    || (rotation == Surface.ROTATION_0 && !isDefaultPortrait)) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if ((rotation == Surface.ROTATION_270 && isDefaultPortrait)
                    || (rotation == Surface.ROTATION_180 && !isDefaultPortrait)) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * 获取设备的方向
     */
    public int getDeviceOrientation() {
        return deviceOrientation;
    }


    /**
     * Builds, from the requested orientation, which of the four fixed orientations it allows.
     * Every branch puts all four keys, so the unboxed lookups in getActualOrientationImpl never
     * get a null. Example: SENSOR allows all but reverse portrait, while LOCKED and any unlisted
     * value allow none.
     */
    private static Map<Integer, Boolean> getOrientationUsable(Activity activity) {
        Map<Integer, Boolean> usable = new HashMap<Integer, Boolean>();
        int requestedOrientation = activity.getRequestedOrientation();
        switch (requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
            case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
            case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
            case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                usable.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true);

                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                usable.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, false);

                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                usable.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, false);

                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                usable.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true);

                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                usable.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true);

                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                usable.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, false);

                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                usable.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true);

                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                usable.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, true);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, false);

                break;
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
            default:
                usable.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false);
                usable.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, false);

                break;
        }
        return usable;
    }

    /**
     * The configuration picks the portrait or landscape family, with anything other than portrait
     * treated as landscape. The rotation then picks the normal or reverse member, and only if that
     * member is allowed. Otherwise a SENSOR_ value marks that no allowed orientation matched.
     * Example: portrait-natural, portrait configuration, ROTATION_180 and requested SENSOR gives
     * SENSOR_PORTRAIT, because reverse portrait is not allowed.
     */
    private int getActualOrientationImpl() {
        Activity activity = getActivity();
        if (activity != null) {
            Map<Integer, Boolean> usable = getOrientationUsable(activity);
            int orientation = getConfigurationOrientation();
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (((rotation == Surface.ROTATION_0 && isDefaultPortrait)
                        || (rotation == Surface.ROTATION_270 && !isDefaultPortrait))
                        && usable.get(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (((rotation == Surface.ROTATION_180 && isDefaultPortrait)
                        || (rotation == Surface.ROTATION_90 && !isDefaultPortrait))
                        && usable.get(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                }
            } else {
                if (((rotation == Surface.ROTATION_90 && isDefaultPortrait)
                        || (rotation == Surface.ROTATION_0 && !isDefaultPortrait))
                        && usable.get(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (((rotation == Surface.ROTATION_270 && isDefaultPortrait)
                        || (rotation == Surface.ROTATION_180 && !isDefaultPortrait))
                        && usable.get(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                }
            }
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Recomputes both orientations from the display rather than the sensor angle and notifies
     * listeners in the same order as the sensor path; reached only from the configuration and
     * requested-orientation callbacks.
     */
    private void updateOrientations() {

        boolean actualChanged = false;
        boolean deviceChanged = false;

        // 判断如果设备方向没变，则不更新
        int newDeviceOrientation = getDeviceOrientationImpl();
        if (newDeviceOrientation != deviceOrientation) {
            deviceOrientation = newDeviceOrientation;
            deviceChanged = true;
        }

        int newActualOrientation = getActualOrientationImpl();
        // Here the SENSOR_ markers are narrowed as at mount, so an unmatched rotation still
        // updates the stored actual orientation to plain landscape or portrait, while UNSPECIFIED
        // is stored as is.
        if (newActualOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            newActualOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        else if (newActualOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
            newActualOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (newActualOrientation != actualOrientation) {
            actualChanged = true;
            actualOrientation = newActualOrientation;
        }

        if (actualChanged || deviceChanged) {
            List<OrientationApi.OrientationComponentListener> listeners = getListeners();
            if (listeners != null && !listeners.isEmpty()) {
                for (OrientationApi.OrientationComponentListener listener : listeners) {
                    if (deviceChanged) {
                        listener.onDeviceOrientationChanged(deviceOrientation);
                    }
                    if (actualChanged) {
                        listener.onActualOrientationChanged(actualOrientation);
                    }
                }
            }
        }
    }

    public int getActualOrientation() {
        return actualOrientation;
    }
}
