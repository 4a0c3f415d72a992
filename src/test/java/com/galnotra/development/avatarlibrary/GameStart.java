package com.galnotra.development.avatarlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.SdkRuntime;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sh.lilith.lilithchat.jni.NetworkCheckManager;
import sh.lilith.lilithchat.open.ReactViewManager;

import stand.in.server.StandInServer;

/**
 * The program's start (README: {@code mvn -q test -Dtest=GameStart}). It does the host's part and
 * no more: Robolectric creates the app from the manifest (AvatarApplication starts the SDK's main
 * side), {@link SdkHost} starts the :lilith_sdk side and lets bindService hand over the SDK
 * service's binder, the stand-in server is started; then it runs the main looper and prints what
 * happened. Then it launches the manifest's launcher activity (the game's AvatarUnityPlayerActivity,
 * through {@link GameHost}) and prints what a player sees: the shown views, any dialog, and the
 * messages Unity got (each is also printed as it is sent, "[unity] ...").
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Throwable {
        Application app = SdkHost.start();
        LilithSDK sdk = LilithSDK.getInstance();
        StandInServer server = StandInServer.start(SdkConstants.Server.getPort());
        try {
            say("app " + app.getPackageName() + ", SDK side "
                    + (SdkRuntime.getInstance().getContext() != null ? "created" : "not created")
                    + ", app id " + sdk.getAppId(app) + ", main side bound: " + (sdk.getRemoteService() != null));
            say("stand-in server on 127.0.0.1:" + server.getPort());
            sdk.addSDKObserver(new SDKObserver() {
                @Override
                protected void onUpdate(int type, Object[] args) {
                    say("SDK event " + Arrays.deepToString(args));
                }
            });

            sdk.setLocale(Locale.FRANCE);
            sdk.setOrientation(0);
            say("current user: " + sdk.queryCurrentUser() + ", new registration: " + sdk.isCurrentUserNewReg());

            sdk.getDeviceScore();
            Map<String, String> params = new HashMap<String, String>();
            params.put("level", "1");
            sdk.log("game", "start", params);
            run(3000);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
                say("SDK side log: " + item.msg);
            }

            // the player taps the game's icon: the manifest's launcher activity starts
            AvatarUnityPlayerActivity activity = GameHost.startLauncher(null).get();
            run(1000);
            say("launched " + activity.getClass().getSimpleName() + ", shown views:");
            showViews(activity.findViewById(android.R.id.content), "  ");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    say("dialog: " + describeDialog(dialog));
                }
            }
            say("Unity got " + UnityPlayer.sentMessages());

            // the chat started with the game: its React Native instance, the IM env, its settings,
            // and the bundle update for the next start
            run(3000);
            CatalystInstance chat = ReactViewManager.getInstance().getReactInstanceManager()
                    .getCurrentReactContext().getCatalystInstance();
            List<String> modules = new ArrayList<String>();
            for (NativeModule module : chat.getNativeModules()) {
                modules.add(module.getName());
            }
            List<String> views = new ArrayList<String>();
            for (ViewManager view : chat.getViewManagers()) {
                views.add(view.getName());
            }
            say("chat: bundle " + chat.getSourceURL() + ", native modules " + modules + ", views " + views);
            say("chat: IM env from " + NetworkCheckManager.getInstance().getEnvUrl() + ", JS gets LLCConfig "
                    + chat.callNativeMethod("LLCConfig", "get").value);
            say("chat: bundle update downloaded for the next start: "
                    + new File(app.getFilesDir(), "llh_chat_js_download/lilithchat.android.zip").exists());

            // the player logs in: Unity names its receiver object and calls LoginHelper.startLogin
            // (by reflection, as Unity does); the device has an Android id
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            LoginHost.setUnityObject("LoginManager");
            for (String start : new String[]{"first start: the device's guest account", "next start: logged in again"}) {
                int before = UnityPlayer.sentMessages().size();
                LoginHost.startLogin();
                String account = LoginHost.awaitMessage("OnLoginFinish", before);
                say(start + ": Unity got OnLoginFinish(" + account + "), current user " + sdk.queryCurrentUser().getAppUid()
                        + " (" + sdk.queryCurrentUser().getLoginType() + "), new registration: " + sdk.isCurrentUserNewReg());
            }
        } finally {
            server.stop();
        }
    }

    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Prints the view, if shown, and each shown view in it, one a line: class, id name, text. */
    private static void showViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            line += " @" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        say(indent + line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                showViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String describeDialog(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
            return alert.getTitle() + ": " + alert.getMessage();
        }
        return dialog.getClass().getSimpleName();
    }

    private static void say(String line) {
        System.out.println("[game] " + line);
    }
}
