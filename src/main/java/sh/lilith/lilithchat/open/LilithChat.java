package sh.lilith.lilithchat.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.lib.log.Logger;

/**
 * Entry point of the chat SDK for the host activity: the host forwards its lifecycle here and
 * registers its listeners.
 * <p>
 * preInit gives the chat its context and the orientation mode it shows itself in; init starts the
 * chat core (IM environment, settings) and its React Native host. The host's lifecycle, back
 * presses and results go to the React Native instance; a back press no chat page used comes back
 * to the native event listener. The chat consumes no key.
 */
public class LilithChat {

    private static OrientationRequestListener sOrientationRequestListener;
    private static LilithChatNativeEventListener sNativeEventListener;
    /**
     * Kept from preInit until init hands it on; it is 0 if preInit never ran.
     */
    private static int sOrientationMode;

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

    /**
     * Must run before init: start reads the context that is set here.
     */
    public static void preInit(Activity activity, int mode) {
        LilithChatInternal.init(activity);
        sOrientationMode = mode;
    }

    /**
     * Needs preInit first; without it the context is null and start fails.
     */
    public static void init(Activity activity) {
        LilithChatInternal.start();
        ReactViewManager.getInstance().init(activity, sOrientationMode);
    }

    /**
     * Asks the host for an orientation (mode as in OrientationRequestListener).
     */
    static void requestOrientation(int mode) {
        // With no listener, or one that returns false, the request is only logged and nothing else
        // is done.
        if (sOrientationRequestListener == null || !sOrientationRequestListener.onInterceptOrientationRequest(mode)) {
            Logger.info("orientation request not handled: " + mode);
        }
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
        ReactViewManager.getInstance().onStart();
    }

    public static void onResume() {
        ReactViewManager.getInstance().onResume();
    }

    public static void onPause() {
        ReactViewManager.getInstance().onPause();
    }

    public static void onStop() {
        ReactViewManager.getInstance().onStop();
    }

    /**
     * The host's listeners are dropped with it.
     */
    public static void onDestroy() {
        ReactViewManager.getInstance().onDestroy();
        // Cleared so these static fields do not keep the destroyed host alive.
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
        ReactViewManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public static void onBackPressed() {
        ReactViewManager.getInstance().onBackPressed();
    }

    /**
     * A back press the chat did not use goes to the host.
     */
    static void onDefaultBackPressed() {
        // With no listener set, the back press is dropped.
        if (sNativeEventListener != null) {
            sNativeEventListener.onDefaultBackEventShouldBeHandled();
        }
    }
}
