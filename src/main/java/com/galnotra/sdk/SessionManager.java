package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.BaseActivity;

/**
 * The SDK's screen session. reset() closes every SDK screen (LilithSDK.closeSDKUI).
 */
public class SessionManager {

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void reset() {
        // Posted to the main thread, which finishAllActivities needs, so the screens close after
        // reset returns, not during it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseActivity.finishAllActivities();
            }
        });
    }
}
