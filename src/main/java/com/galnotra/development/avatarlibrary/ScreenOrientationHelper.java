/*
 * Tracks the raw sensor angle and the display rotation in shared static fields. Listeners made by
 * either factory method write the angle into s_orientation. LocalOrientationEventListener also
 * compares the window's display rotation with s_rotation and forwards each change to
 * NotchScreenUnityBridge. getDeviceOrientation reads the cached angle and sorts it into one of
 * four buckets.
 */
package com.galnotra.development.avatarlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.Display;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

public class ScreenOrientationHelper {
    /**
     * Stays -1 until the first sensor callback, then holds the angle in degrees that
     * OrientationEventListener reports. s_rotation holds the last display rotation constant seen.
     */
    static int s_orientation = -1;
    static int s_rotation = 0;


    /**
     * Returns true only when the auto-rotate system setting reads 0. If the lookup throws, the
     * method returns false.
     */
    static boolean isRotationLocked(Activity activity) {
        boolean locked = false;
        try {
            locked = (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0);
        } catch (Exception ex) {
        }
        return locked;
    }

    static int getOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        return display.getRotation();
    }

    /**
     * The buckets have uneven widths: 340 to 69 maps to 0, 70 to 159 maps to 1, 160 to 249 maps to
     * 2, and the rest maps to 3. For example, 345 gives 0, 100 gives 1, 200 gives 2 and 300 gives
     * 3.
     */
    static int getDeviceOrientation() {
        if(s_orientation == -1) {
            return -1;
        } else if(s_orientation >= 340 || s_orientation < 70) {
            return 0;
        } else if(s_orientation >= 70 && s_orientation < 160) {
            return 1;
        }else if(s_orientation >= 160 && s_orientation < 250) {
            return 2;
        }

        return 3;
    }

    static OrientationEventListener createOrientationEventListener(Context context) {
        return new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                s_orientation = orientation;
            }
        };
    }

    static LocalOrientationEventListener createOrientationEventListener(Context context, Activity activity) {
        return new LocalOrientationEventListener(context, activity);
    }

    public static class LocalOrientationEventListener  extends OrientationEventListener {

        WeakReference<Activity> mActivity;

        /**
         * Seeds s_rotation from the current display, so the first callback reports only a real
         * change and not the starting rotation.
         */
        public LocalOrientationEventListener(Context context, Activity activity) {
            super(context);
            mActivity = new WeakReference<>(activity);

            s_rotation = mActivity.get().getWindowManager().getDefaultDisplay().getRotation();
        }

        @Override
        public void onOrientationChanged(int orientation) {
            s_orientation = orientation;

            updateRotation();
        }

        public void onConfigurationChanged(Configuration newConfig) {
            updateRotation();
        }

        /**
         * Unity is messaged only when the rotation differs from the cached value, so repeated
         * callbacks at the same rotation send nothing. The value goes out as a decimal string,
         * such as "1".
         */
        void updateRotation() {
            int rotation = mActivity.get().getWindowManager().getDefaultDisplay().getRotation();

            if(s_rotation != rotation) {
                s_rotation = rotation;

                // notify the unity player of the orientation changes
                NotchScreenUnityBridge.onOrientationChanged(Integer.toString(s_rotation));
            }
        }
    }
}
