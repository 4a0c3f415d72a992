package com.galnotra.development.avatarlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.jni.JniBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The host's part of launching the game (shared by the activity's tests and GameStart): the SDK
 * start of {@link SdkHost}, then what the OS does for a tap on the game's icon: the manifest's
 * launcher activity is started with the package's launch intent and brought to resumed, and the
 * main looper runs what the launch posted. Unity's calls are made by the tests themselves; what
 * Unity got is in {@code UnityPlayer.sentMessages()}.
 */
public final class GameHost {

    private GameHost() {
    }

    public static ActivityController<AvatarUnityPlayerActivity> launch() {
        return launch(null);
    }

    /** Launches with a link as the launch intent's data (as when a deep link opens the game). */
    public static ActivityController<AvatarUnityPlayerActivity> launch(Uri link) {
        SdkHost.start();
        return startLauncher(link);
    }

    /** Starts the manifest's launcher activity (the SDK already started). */
    public static ActivityController<AvatarUnityPlayerActivity> startLauncher(Uri link) {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent names the manifest's launcher activity; a null link gives a
        // plain icon launch, a Uri a deep-link launch.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setData(link);
        Class<AvatarUnityPlayerActivity> launcher;
        try {
            // The launcher class is whatever the manifest names; asSubclass throws
            // ClassCastException if it is not an AvatarUnityPlayerActivity.
            @SuppressWarnings("unchecked")
            Class<AvatarUnityPlayerActivity> c = (Class<AvatarUnityPlayerActivity>)
                    Class.forName(intent.getComponent().getClassName()).asSubclass(AvatarUnityPlayerActivity.class);
            launcher = c;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<AvatarUnityPlayerActivity> controller =
                Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return controller;
    }

    /**
     * The game's native code calling one of JniBridge's entry points (a private static method, as
     * JNI calls it), then the main looper runs; returns what the entry point returned.
     */
    public static Object callNative(String name, Object... args) throws Exception {
        // The first static method with this name and argument count is called; overloads with the
        // same count are not told apart by type.
        for (Method method : JniBridge.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // A null receiver works because the method is static; anything the entry point
                // throws comes wrapped in InvocationTargetException.
                Object result = method.invoke(null, args);
                idle();
                return result;
            }
        }
        throw new AssertionError("no entry point " + name);
    }

    /** Runs everything posted to the main looper so far. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
