package com.galnotra.development.avatarlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Unity's and the OS's part of a login from the game (the login tests): Unity sets
 * {@code LoginHelper.name} and calls {@code LoginHelper.startLogin()} by reflection, as its
 * AndroidJavaClass SetStatic/CallStatic do; the OS starts the SDK screen that the call asked for
 * and destroys it once it has finished. The game itself must be launched (GameHost).
 */
final class LoginHost {

    /** The SDK screens started so far, destroyed by the "OS" once they finish. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    private LoginHost() {
    }

    /**
     * Unity's SetStatic works the same way. The field is static, so the target is null, and
     * setAccessible lets the test write it whatever its access.
     */
    static void setUnityObject(String name) throws Exception {
        Field field = LoginHelper.class.getDeclaredField("name");
        field.setAccessible(true);
        field.set(null, name);
    }

    /** Unity's call, then the OS starts the screen it asked for; returns that screen. */
    static Activity startLogin() throws Exception {
        Method startLogin = LoginHelper.class.getDeclaredMethod("startLogin");
        startLogin.setAccessible(true);
        startLogin.invoke(null);
        return startNextScreen();
    }

    /** The OS starts the next SDK screen the game's activity asked for; returns that screen. */
    static Activity startNextScreen() throws Exception {
        // Each call takes the next started intent off the activity's queue. If the call started
        // nothing, the intent is null and the next line throws.
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the screen to resumed as the OS would. The controller is kept so step()
        // can destroy the screen once it finishes.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Runs the main looper (the SDK's requests run on its executor) until Unity got a message
     * "object.method(arg)" after the first {@code after} messages; returns arg.
     */
    static String awaitMessage(String method, int after) throws InterruptedException {
        // Waits 15 s of wall time at most, polling every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step();
            List<String> messages = UnityPlayer.sentMessages();
            // Only messages from index after on count, so an earlier message for the same method
            // is not taken again. For example, after = 3 skips the first three.
            for (int i = after; i < messages.size(); i++) {
                String message = messages.get(i);
                int open = message.indexOf('(');
                // The method must follow the dot, so ".OnLoginFinish" does not match
                // "X.MyOnLoginFinish(...)".
                if (message.substring(0, open).endsWith("." + method)) {
                    // Drops the closing parenthesis: "LoginManager.OnLoginFinish({...})" gives
                    // "{...}".
                    return message.substring(open + 1, message.length() - 1);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Unity got no " + method + " after message " + after + ": " + UnityPlayer.sentMessages());
    }

    /** Runs the main looper until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + what);
    }

    private static void step() {
        GameHost.idle();
        // Iterates over a copy because finished screens are removed from the list inside the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(screens)) {
            if (controller.get().isFinishing()) {
                // Pause, stop and destroy, in the order the OS takes a finished screen down.
                controller.pause().stop().destroy();
                screens.remove(controller);
            }
        }
    }
}
