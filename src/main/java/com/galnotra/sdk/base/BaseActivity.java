package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.galnotra.sdk.SdkRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the SDK's screens. They take the orientation of the game (its launcher activity's, or
 * the one set through LilithSDK.setOrientation) and the SDK language set through
 * LilithSDK.setLocale.
 */
public class BaseActivity extends Activity {

    /**
     * The SDK language; null until set.
     */
    protected static Locale locale;

    /**
     * UNSPECIFIED lets the system choose until an orientation is set.
     */
    private static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * The list is guarded by its own lock and holds each open screen from onCreate until
     * onDestroy.
     */
    private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();

    private boolean transparentMode;

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
    }

    /**
     * The orientation the game asked for (LilithSDK.setOrientation).
     */
    public static void setLevel(int orientation) {
        setScreenOrientation(orientation);
    }

    /**
     * @param orientation an ActivityInfo.SCREEN_ORIENTATION_* value
     */
    public static void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    /**
     * Finishes every SDK screen that is open. Main thread only.
     */
    public static void finishAllActivities() {
        List<BaseActivity> open;
        synchronized (activities) {
            // The list is copied under the lock and the screens are finished outside it, so
            // onDestroy removing entries never changes the list being walked.
            open = new ArrayList<BaseActivity>(activities);
        }
        for (BaseActivity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Set before onCreate: the screen shows the game through it and keeps the orientation it is
     * in (a translucent window may not fix one).
     */
    public void setTransparentMode(boolean transparent) {
        this.transparentMode = transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent screen requests no orientation at all.
        if (transparentMode) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // The orientation is applied only here, so setScreenOrientation affects screens
            // created later, not the ones already open.
            setRequestedOrientation(screenOrientation);
        }
        synchronized (activities) {
            activities.add(this);
        }
    }

    /**
     * Results of what a screen started (sign-in, purchase flow) go to the runtime's result
     * handlers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs after super, so the activity's own handling comes first, and every SDK screen
        // forwards every result.
        SdkRuntime.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        synchronized (activities) {
            activities.remove(this);
        }
        super.onDestroy();
    }
}
