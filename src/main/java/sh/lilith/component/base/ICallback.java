/*
 * Declares the host Activity events a component needs forwarded to it: creation, destruction,
 * configuration and orientation changes, window focus changes and activity results.
 */
package sh.lilith.component.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 需要宿主Activity转发的回调。
 */
public interface ICallback {

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityDestroy(Activity activity);

    void onActivityConfigurationChanged(Activity activity, Configuration newConfig);

    void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation);

    void onActivityWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * Passes on the requestCode, resultCode and data the host received, so a component can match
     * results of activities it started.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
