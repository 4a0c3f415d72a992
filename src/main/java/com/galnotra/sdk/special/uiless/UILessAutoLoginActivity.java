package com.galnotra.sdk.special.uiless;

import android.os.Bundle;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.ThirdPartyLoginHelper;
import com.galnotra.sdk.ActivityCallback;
import com.galnotra.sdk.ConnectCallback;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.AutoLoginBindCallback;
import com.galnotra.sdk.AutoLoginCaptchaCallback;
import com.galnotra.sdk.AutoLoginLoginCallback;
import com.galnotra.sdk.AutoLoginQuickLoginCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 无界面的自动登录 (LilithUILess.startLogin). It logs the last account in again (AutoLoginStrategy);
 * when there is none (first start, or after clearAutoLogin) it logs in the device's guest account
 * (quick login). The result goes to the game as event 3 and the screen closes. While the login
 * handler shows one of its error dialogs on this screen (activation code, server error with a url)
 * the screen stays open.
 */
public class UILessAutoLoginActivity extends BaseActivity implements BaseLoginStrategy.PreLoginListener {
    private static final String TAG = "UILessAutoLoginActivity";

    private BaseLoginStrategy currentStrategy = null;
    private boolean binding = false; // 重试的是绑定请求
    /**
     * The captcha callback fills this through getCaptchaParams. It is never cleared here.
     */
    private final Map<String, String> captchaParams = new HashMap<>();

    private final ThirdPartyLoginHelper.LoginStrategyListener loginStrategyListener = new AutoLoginCaptchaCallback(this);
    private final ConnectCallback connectCallback = new AutoLoginLoginCallback(this);
    private final ActivityCallback activityCallback = new AutoLoginBindCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 请求回调登陆/绑定结果
        SdkRuntime.getInstance().registerListener(connectCallback);
        // Both listeners are registered before the login starts so that no result is missed.
        // onDestroy removes them.
        SdkRuntime.getInstance().registerListener(activityCallback);
        // This activity is the auto login's listener: its pre-login fails when no account is
        // saved, and onFailure then starts the quick login.
        currentStrategy = LoginStrategyFactory.create(this, LoginType.TYPE_AUTO_LOGIN, this);
        currentStrategy.startLogin();
    }

    @Override
    protected void onDestroy() {
        // Results arriving after this reach no listener of this screen.
        SdkRuntime.getInstance().unregisterListener(connectCallback);
        SdkRuntime.getInstance().unregisterListener(activityCallback);
        super.onDestroy();
    }

    /**
     * The login request is already sent; its result comes to connectCallback.
     */
    @Override
    public void onSuccess(int code, Map<String, String> loginData, BaseLoginStrategy strategy) {
    }

    @Override
    public void onFailure(int code, Map<String, String> loginData, BaseLoginStrategy strategy) {
        LogUtils.d(TAG, "no account to log in again (" + code + "), quick login");
        // This replaces currentStrategy, so retryLogin and retryBind use quick login from here on.
        currentStrategy = LoginStrategyFactory.create(this, LoginType.TYPE_QUICK_LOGIN, new AutoLoginQuickLoginCallback(this));
        // A class registered by name that is not in the build gives no strategy.
        if (currentStrategy == null) {
            onLoginFailed(this, LoginType.TYPE_QUICK_LOGIN, -1);
            return;
        }
        currentStrategy.startLogin();
    }

    public static Map<String, String> getCaptchaParams(UILessAutoLoginActivity activity) {
        return activity.captchaParams;
    }

    public static boolean isBinding(UILessAutoLoginActivity activity) {
        return activity.binding;
    }

    public static ThirdPartyLoginHelper.LoginStrategyListener getCaptchaListener(UILessAutoLoginActivity activity) {
        return activity.loginStrategyListener;
    }

    /**
     * Sends the current login again with the given params on top of its own.
     */
    public static void retryLogin(UILessAutoLoginActivity activity, Map<String, String> params) {
        // currentStrategy is the last one created, either auto or quick login.
        activity.currentStrategy.startLogin(null, params);
    }

    /**
     * Binds the current strategy's login type to the logged-in account, with the given params.
     */
    public static void retryBind(UILessAutoLoginActivity activity, Map<String, String> params) {
        // This is set before startBind so that callbacks during the bind see it. onBindSuccess and
        // onBindFailed clear it.
        activity.binding = true;
        activity.currentStrategy.setLoginInfo(params).startBind();
    }

    public static void onLoginSuccess(UILessAutoLoginActivity activity) {
        // null sends the logged-in user's own login type.
        LoginResults.sendSuccess(activity, 3, null);
    }

    public static void onLoginFailed(UILessAutoLoginActivity activity, LoginType loginType, int errCode) {
        LogUtils.d(TAG, "login failed, type = " + loginType + ", errCode = " + errCode);
        LoginResults.sendFailure(activity, 3, loginType, errCode);
    }

    public static void onBindSuccess(UILessAutoLoginActivity activity) {
        activity.binding = false;
        // The current strategy's type is reported as the bound one.
        LoginResults.sendBind(activity, true, activity.currentStrategy.getType());
    }

    public static void onBindFailed(UILessAutoLoginActivity activity) {
        activity.binding = false;
        // A failed bind sends no login type.
        LoginResults.sendBind(activity, false, null);
    }
}
