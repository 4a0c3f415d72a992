package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.ConnectCallback;
import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.SwitchLoginCallback;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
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
    private int errCode = -1;
    private final ConnectCallback connectCallback = new SwitchLoginCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkRuntime.getInstance().registerListener(connectCallback);
        loginType = (LoginType) getIntent().getSerializableExtra("login_type");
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
        onLoginFailed(this, code);
        finishWithFailure(this, loginType);
    }

    public static LoginType getLoginType(UILessSwitchLoginActivity activity) {
        return activity.loginType;
    }

    public static void onLoginSucceeded(UILessSwitchLoginActivity activity) {
        LogUtils.d(TAG, "login success, type = " + activity.loginType);
    }

    public static void onLoginFailed(UILessSwitchLoginActivity activity, int errCode) {
        LogUtils.d(TAG, "login failed, type = " + activity.loginType + ", errCode = " + errCode);
        activity.errCode = errCode;
    }

    public static void finishWithSuccess(UILessSwitchLoginActivity activity, LoginType loginType) {
        User user = ((LoginSession) SdkRuntime.getInstance().getManager(0)).getCurrentUser();
        Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(activity));
        intent.putExtra("type", 3);
        intent.putExtra("uid", user.getAppUid());
        intent.putExtra("token", user.getAppToken());
        intent.putExtra("login_type", loginType);
        SdkRuntime.getInstance().sendBroadcast(intent);
        activity.finish();
    }

    /**
     * The code of the failure (onLoginFailed), -1 when none was given, under the empty key.
     */
    public static void finishWithFailure(UILessSwitchLoginActivity activity, LoginType loginType) {
        Intent intent = new Intent(SdkConstants.Broadcast.getResultAction(activity));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", activity.errCode);
        SdkRuntime.getInstance().sendBroadcast(intent);
        activity.finish();
    }
}
