package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * The results the UI-less login screens send to the game (event 3 login, 4 bind, 6 switch),
 * then the screen closes.
 */
final class LoginResults {

    private LoginResults() {
    }

    /**
     * The logged-in user, with the given login type, or the user's own when none is given.
     */
    static void sendSuccess(Activity activity, int type, LoginType loginType) {
        // Precondition: a user is logged in. getCurrentUser's result is used without a null check.
        User user = ((LoginSession) SdkRuntime.getInstance().getManager(0)).getCurrentUser();
        Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(activity));
        intent.putExtra("type", type);
        intent.putExtra("uid", user.getAppUid());
        intent.putExtra("token", user.getAppToken());
        // With no loginType given, the user's own login type is sent.
        intent.putExtra("login_type", loginType != null ? loginType : user.getLoginType());
        SdkRuntime.getInstance().sendBroadcast(intent);
        // Every result closes the screen that sent it.
        activity.finish();
    }

    /**
     * A bind's result; on success with the logged-in user and the bound login type.
     */
    static void sendBind(Activity activity, boolean success, LoginType loginType) {
        Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(activity));
        intent.putExtra("type", 4);
        intent.putExtra("success", success);
        User user = ((LoginSession) SdkRuntime.getInstance().getManager(0)).getCurrentUser();
        // A failed bind, or one with nobody logged in, sends only type and success.
        if (success && user != null) {
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", loginType);
        }
        SdkRuntime.getInstance().sendBroadcast(intent);
        activity.finish();
    }

    static void sendFailure(Activity activity, int type, LoginType loginType, int errCode) {
        Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(activity));
        intent.putExtra("type", type);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        // The error code is put under an empty key, as the receiver reads it.
        intent.putExtra("", errCode);
        SdkRuntime.getInstance().sendBroadcast(intent);
        activity.finish();
    }
}
