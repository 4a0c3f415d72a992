package com.galnotra.development.avatarlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.SdkRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stand.in.server.StandInServer;

/**
 * The program's start (README: {@code mvn -q test -Dtest=GameStart}). It does the host's part and
 * no more: Robolectric creates the app from the manifest (AvatarApplication starts the SDK's main
 * side), {@link SdkHost} starts the :lilith_sdk side and lets bindService hand over the SDK
 * service's binder, the stand-in server is started; then it runs the main looper and prints what
 * happened.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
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

    private static void say(String line) {
        System.out.println("[game] " + line);
    }
}
