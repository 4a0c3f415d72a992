package sh.lilith.lilithchat.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Entry point of the chat SDK for the host activity: the host forwards its lifecycle here and
 * registers its listeners.
 * <p>
 * The chat UI (React Native pages, started by the chat's own calls) is not in this build yet, so no
 * chat page is ever open: the lifecycle calls have nothing to do, the chat consumes no key, and a
 * back press is always the host's (handed to the native event listener). The chat never asks for
 * an orientation while it shows nothing.
 */
public class LilithChat {

    private static OrientationRequestListener sOrientationRequestListener;
    private static LilithChatNativeEventListener sNativeEventListener;

    /**
     * The host's answer to the chat's orientation requests.
     */
    public interface OrientationRequestListener {
        /**
         * mode 1..6: portrait, portrait upside down, landscape left, landscape right, landscape,
         * auto rotation. Returns true when the host handled the request.
         */
        boolean onInterceptOrientationRequest(int mode);
    }

    /**
     * Events the chat hands back to the host.
     */
    public interface LilithChatNativeEventListener {
        /**
         * A back press the chat did not use.
         */
        void onDefaultBackEventShouldBeHandled();
    }

    public static void preInit(Activity activity, int mode) {
    }

    public static void init(Activity activity) {
    }

    public static Context attachBaseContext(Context base) {
        return base;
    }

    public static void setOrientationRequestListener(OrientationRequestListener listener) {
        sOrientationRequestListener = listener;
    }

    public static void setLilithChatNativeEventListener(LilithChatNativeEventListener listener) {
        sNativeEventListener = listener;
    }

    public static void onCreate(Bundle savedInstanceState) {
    }

    public static void onStart() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    /**
     * The host's listeners are dropped with it.
     */
    public static void onDestroy() {
        sOrientationRequestListener = null;
        sNativeEventListener = null;
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * No chat page is open, so the back press goes to the host.
     */
    public static void onBackPressed() {
        if (sNativeEventListener != null) {
            sNativeEventListener.onDefaultBackEventShouldBeHandled();
        }
    }
}
