package com.galnotra.development.avatarlibrary;

import android.app.Application;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.special.uiless.LilithUILess;

/**
 * Starts the SDK in every process of the game (main and :lilith_sdk).
 */
public class AvatarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on every process start, so init must tolerate being called once in each process.
        LilithSDK.getInstance(LilithUILess.class).init(this);
    }
}
