package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;

/**
 * The SDK facade for games that have no SDK screens of their own (the Unity game). The Application
 * creates this class, so LilithSDK.getInstance() and getInstance(LilithUILess.class) hand out the
 * same initialised instance. The SDK screens are started by class name; each joins the build with
 * the issue of its flow.
 */
public class LilithUILess extends LilithSDK {

    private static final String AUTO_LOGIN_ACTIVITY = "com.galnotra.sdk.special.uiless.UILessAutoLoginActivity";

    /**
     * The auto-login screen; mode goes to it as the extra "params_action_type". The result comes
     * back as event 3.
     */
    public void startLogin(Activity activity, int mode) {
        if (activity != null) {
            activity.startActivity(new Intent().setClassName(activity, AUTO_LOGIN_ACTIVITY)
                    .putExtra("params_action_type", mode));
        }
    }

    /**
     * The switch-or-link screen in switch mode; the result comes back as event 6.
     */
    public void switchOrLinkAccount(Activity activity) {
        startSwitchAccount(activity);
    }
}
