/*
 * Relays notch-size and display-rotation updates from Android to a Unity object through
 * UnityPlayer.UnitySendMessage. init hands the static listener to NotchScreenHandler. When that
 * listener reports a size, the size is cached and, if a Unity object name is registered, sent as
 * JSON. registerObject stores the name and replays a size that has already arrived, so init and
 * registerObject may be called in either order.
 */
package com.galnotra.development.avatarlibrary;

import android.content.Context;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class NotchScreenUnityBridge {

    private static int[] s_notchSize;
    private static String s_objectName;
    private static boolean s_notchSizeInitialized;

    private static NotchScreenHandler.INotchAreaListener s_listener = new NotchScreenHandler.INotchAreaListener() {
        @Override
        public void onNotchSize(int[] notchSize) {
            s_notchSizeInitialized = true;
            s_notchSize = notchSize;
            if(s_objectName != null && !s_objectName.isEmpty()) {
                UnityPlayer.UnitySendMessage(s_objectName, "OnNotchSizeChanged", convertNotchSizeToJson());
            }

        }
    };

    /**
     * Only index 1 of the array is used, as the top inset, and the other three sides are always 0.
     * For example, {0, 80} gives {"left":0,"top":80,"right":0,"bottom":0}. A null array or one
     * whose length is not 2 gives an empty string.
     */
    private static String convertNotchSizeToJson() {
        if(s_notchSize != null && s_notchSize.length == 2) {
            // 顺序: left, top, right, bottom
            return String.format(Locale.US, "{\"left\":%d,\"top\":%d,\"right\":%d,\"bottom\":%d}", 0, s_notchSize[1], 0, 0);
        }

        return "";
    }

    public static void registerObject(String objName) {
        s_objectName = objName;

        if(s_notchSizeInitialized) {
            UnityPlayer.UnitySendMessage(s_objectName, "OnNotchSizeChanged", convertNotchSizeToJson());
        }
    }

    public static void init(Context context, Window window) {
        NotchScreenHandler.initNotchScreenParam(context, window, s_listener);
    }

    public static void onOrientationChanged(final String orientation) {
        if(s_objectName != null && !s_objectName.isEmpty()) {
            UnityPlayer.UnitySendMessage(s_objectName, "OnOrientationChanged", orientation);
        }
    }

}
