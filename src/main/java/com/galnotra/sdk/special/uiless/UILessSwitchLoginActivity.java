package com.galnotra.sdk.special.uiless;

import android.os.Bundle;

import com.galnotra.sdk.ConnectCallback;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.SwitchLoginCallback;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;

/**
 * 无界面的指定方式登录 (LilithSDK.startLogin(activity, loginType)): logs in with the login type given
 * as the extra "login_type". The result goes to the game as event 3 and the screen closes.
 */
public class UILessSwitchLoginActivity extends BaseActivity implements BaseLoginStrategy.PreLoginListener {
    private static final String TAG = "UILessSwitchLoginActivity";

    private LoginType loginType;
    /**
     * Stays -1 until onLoginFailed stores a code, and finishWithFailure sends whatever is here.
     */
    private int errCode = -1;
    private final ConnectCallback connectCallback = new SwitchLoginCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before startLogin so connectCallback is already listening when the result
        // comes. onDestroy removes it.
        SdkRuntime.getInstance().registerListener(connectCallback);
        loginType = (LoginType) getIntent().getSerializableExtra("login_type");
        // loginType is whatever the intent carried. It is null when the extra "login_type" is
        // missing.
        BaseLoginStrategy strategy = LoginStrategyFactory.create(this, loginType, this);
        // A type with no strategy in the build cannot log in.
        if (strategy == null) {
            finishWithFailure(this, loginType);
            return;
        }
        strategy.startLogin();
    }

    @Override
    protected void onDestroy() {
        SdkRuntime.getInstance().unregisterListener(connectCallback);
        super.onDestroy();
    }

    /**
     * The login request is sent; its result comes to connectCallback.
     */
    @Override
    public void onSuccess(int code, Map<String, String> loginData, BaseLoginStrategy strategy) {
    }

    @Override
    public void onFailure(int code, Map<String, String> loginData, BaseLoginStrategy strategy) {
        // Store the code first, because finishWithFailure reads activity.errCode rather than
        // taking the code.
        onLoginFailed(this, code);
        finishWithFailure(this, loginType);
    }

    public static LoginType getLoginType(UILessSwitchLoginActivity activity) {
        return activity.loginType;
    }

    public static void onLoginSucceeded(UILessSwitchLoginActivity activity) {
        LogUtils.d(TAG, "login success, type = " + activity.loginType);
    }

    /**
     * Only records and logs the code; sending the result is left to finishWithFailure.
     */
    public static void onLoginFailed(UILessSwitchLoginActivity activity, int errCode) {
        LogUtils.d(TAG, "login failed, type = " + activity.loginType + ", errCode = " + errCode);
        activity.errCode = errCode;
    }

    public static void finishWithSuccess(UILessSwitchLoginActivity activity, LoginType loginType) {
        // Reports success to the game as event 3, with the type that logged in.
        LoginResults.sendSuccess(activity, 3, loginType);
    }

    /**
     * With the code of the failure (onLoginFailed), -1 when none was given.
     */
    public static void finishWithFailure(UILessSwitchLoginActivity activity, LoginType loginType) {
        LoginResults.sendFailure(activity, 3, loginType, activity.errCode);
    }
}
