/*
 * Base class for login strategies. It builds a login button and runs one of three flows: login,
 * bind or action re-auth. Each flow clears extras, records its mode, builds a loginData map from
 * the custom loginInfo and the type ids, and passes the map to reportLoginStart. That method calls
 * the subclass's prepareLoginParams, which in the subclass shown reports back through
 * onPreLoginResult, and then reports the start of the login. onPreLoginResult posts the listener
 * callback to the main thread and, on success, hands off to the login handler, the bind executor
 * or onActionResult, depending on the stored mode.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.LoginClickListener;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.BindExecutor;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.StrategyBase;
import com.galnotra.sdk.StrategyClickHandler;
import com.galnotra.sdk.PreLoginSuccessTask;
import com.galnotra.sdk.PreLoginFailureTask;
import com.galnotra.sdk.logger.LogManager;
import com.galnotra.sdk.LoadingDialog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseLoginStrategy extends StrategyBase<BaseLoginStrategy.PreLoginListener, LoginType> {

    private static final String TAG = "BaseLoginStrategy";

    /**
     * The mode constants select the branch taken in onPreLoginResult; the initial value 0 matches
     * no case, so a success before any start only posts the callback.
     */
    protected static final int MODE_LOGIN = 1;

    protected static final int MODE_BIND = 2;

    protected static final int MODE_ACTION = 3;

    /**
     * Each start method sets this before prepareLoginParams runs, and onPreLoginResult reads it
     * later, so starting a second flow before the first one reports changes where the first result
     * goes.
     */
    private int mode;

    //自定义参数, 会合并到登陆数据中
    protected Map<String, String> loginInfo;

    public LoginClickCallback externalClickListener;

    /**
     * 是否由SDK处理预登陆失败，默认处理
     */
    public boolean handlePreLoginError = true;

    /**
     * Holds the caller's extras for login, action_id and action_bundle for actions, and the
     * user_extra bundle; it is passed to the login handler and the bind executor.
     */
    public final Bundle extras = new Bundle();

    private LoadingDialog loadingDialog;

    /**
     * A class that is not a BaseLoginStrategy throws inside the try and is caught there, so every
     * failure ends in a logged warning and a null return.
     */
    public static BaseLoginStrategy createStrategy(Activity context, LoginType loginType, String strategyClass, BaseLoginStrategy.PreLoginListener listener) {
        if (TextUtils.isEmpty(strategyClass)) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(strategyClass);
            if (cls == null || !BaseLoginStrategy.class.isAssignableFrom(cls)) {
                throw new LilithSDKException(strategyClass + " is not a subclass of BaseLoginStrategy..");
            }

            return createStrategy(context, loginType, (Class<? extends BaseLoginStrategy>) cls, listener);
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
            return null;
        }
    }

    /**
     * Needs an (Activity, LoginType, PreLoginListener) constructor, which may be non-public; any
     * failure returns null, so callers have to check the result.
     */
    public static BaseLoginStrategy createStrategy(Activity context, LoginType loginType, Class<? extends BaseLoginStrategy> cls, BaseLoginStrategy.PreLoginListener listener) {
        if (cls == null) {
            return null;
        }
        BaseLoginStrategy strategy = null;
        try {
            Constructor<? extends BaseLoginStrategy> ctor = cls.getDeclaredConstructor(Activity.class, LoginType.class, PreLoginListener.class);
            ctor.setAccessible(true);
            strategy = ctor.newInstance(context, loginType, listener);
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        }
        return strategy;
    }

    public BaseLoginStrategy(Activity context, LoginType t, PreLoginListener preLoginListener) {
        super(context, t, preLoginListener);
    }

    protected final int getMode() {
        return this.mode;
    }

    public final View createLoginButton() {
        return createLoginButton(0);
    }

    /**
     * 获取登录按钮，已经绑定了login触发事件监听
     */
    public final View createLoginButton(int loginScene) {
        View v = createLoginButtonView(loginScene);
        if (v != null) {
            // The view is tagged with this strategy's type and its clicks go through a
            // StrategyClickHandler that wraps this strategy; a null view from the subclass is
            // returned as it is.
            v.setTag(type);
            v.setOnClickListener(new LoginClickListener(new StrategyClickHandler(this)));
        }
        return v;
    }

    /**
     * 注意，此参数会合并到登陆数据中
     */
    public BaseLoginStrategy setLoginInfo(Map<String, String> loginInfo) {
        // The map is stored as given and its entries are copied into loginData at each start, so
        // changes the caller makes before a start are included.
        this.loginInfo = loginInfo;
        return this;
    }

    public abstract View createLoginButtonView(int loginScene);

    public BaseLoginStrategy setExternalClickListener(LoginClickCallback externalClickListener) {
        this.externalClickListener = externalClickListener;
        return this;
    }

    public BaseLoginStrategy setHandlePreLoginError(boolean handlePreLoginError) {
        this.handlePreLoginError = handlePreLoginError;
        return this;
    }

    public LoginClickCallback getExternalClickListener() {
        return this.externalClickListener;
    }

    public final void startLogin() {
        startLogin(null);
    }

    /**
     * Merge order is loginInfo, then the type ids, then externalLoginInfo, and a later value
     * replaces an earlier one; for example loginInfo {"type":"9"} with login type id 3 sends "3",
     * and externalLoginInfo {"type":"5"} then makes it "5".
     */
    public final void startLogin(Bundle extra, Map<String, String> externalLoginInfo) {
        // Clearing first drops extras left from any earlier flow, including a user_extra bundle.
        extras.clear();
        if (extra != null) {
            extras.putAll(extra);
        }
        mode = MODE_LOGIN;
        Map<String, String> loginData = new HashMap<>();
        if (loginInfo != null) {
            loginData.putAll(loginInfo);
        }
        if (type != null) {
            // INVALID_VALUE means the type has no such id, so that key is left out.
            if (type.getLoginType() != LoginType.INVALID_VALUE) {
                loginData.put("type", type.getLoginType() + "");
            }
            if (type.getAuthType() != LoginType.INVALID_VALUE) {
                loginData.put("auth_type", type.getAuthType() + "");
            }
        }
        if (externalLoginInfo != null) {
            loginData.putAll(externalLoginInfo);
        }
        reportLoginStart(loginData);
    }

    public final void startLogin(Bundle extra) {
        extras.clear();
        if (extra != null) {
            extras.putAll(extra);
        }
        mode = MODE_LOGIN;
        Map<String, String> loginData = new HashMap<>();
        if (loginInfo != null) {
            loginData.putAll(loginInfo);
        }
        if (type != null) {
            if (type.getLoginType() != LoginType.INVALID_VALUE) {
                loginData.put("type", type.getLoginType() + "");
            }
            if (type.getAuthType() != LoginType.INVALID_VALUE) {
                loginData.put("auth_type", type.getAuthType() + "");
            }
        }
        reportLoginStart(loginData);
    }

    public final void startBind() {
        extras.clear();
        mode = MODE_BIND;
        Map<String, String> loginData = new HashMap<>();
        if (loginInfo != null) {
            loginData.putAll(loginInfo);
        }
        // Set after loginInfo is copied, so a bind always sends is_reg=0 even if the caller gave
        // another value.
        loginData.put("is_reg", "0");
        if (type != null) {
            if (type.getLoginType() != LoginType.INVALID_VALUE) {
                loginData.put("type", type.getLoginType() + "");
            }
            if (type.getAuthType() != LoginType.INVALID_VALUE) {
                loginData.put("auth_type", type.getAuthType() + "");
            }
        }
        SdkRuntime sdkRuntime = SdkRuntime.getInstance();
        // Manager slot 0 is cast to LoginSession to read the logged-in user, whose uid and token
        // identify the account to bind.
        LoginSession loginSession = (LoginSession) sdkRuntime.getManager(0);
        User user = loginSession.getCurrentUser();
        if (user != null) {
            loginData.put("app_uid", user.getAppUid() + "");
            loginData.put("app_token", user.getAppToken());
            reportLoginStart(loginData);
        } else {
            // With no current user, the bind fails with sub-code -3, and neither
            // prepareLoginParams nor the begin-login report runs.
            onPreLoginResult(false, -3, loginData);
        }
    }

    public final void startActionReAuth(int actionId, Bundle actionExtra) {
        extras.clear();
        mode = MODE_ACTION;
        // The action id and bundle are stored in extras so onPreLoginResult can pass them back to
        // onActionResult; a missing bundle is returned as null.
        extras.putInt("action_id", actionId);
        if (actionExtra != null) {
            extras.putBundle("action_bundle", actionExtra);
        }
        Map<String, String> loginData = new HashMap<>();
        if (loginInfo != null) {
            loginData.putAll(loginInfo);
        }
        if (type != null) {
            if (type.getLoginType() != LoginType.INVALID_VALUE) {
                loginData.put("type", type.getLoginType() + "");
            }
            if (type.getAuthType() != LoginType.INVALID_VALUE) {
                loginData.put("auth_type", type.getAuthType() + "");
            }
        }
        reportLoginStart(loginData);
    }

    private void reportLoginStart(Map<String, String> loginData) {
        // uid is read after prepareLoginParams, so it is whatever that method left under
        // player_id, or null. If the subclass reports synchronously, the dispatch in
        // onPreLoginResult runs before the begin-login report.
        prepareLoginParams(loginData);
        String uid = loginData.get("player_id");
        // A type without a login-type id (-1, or no type) leaves "type" out; it is reported as -1.
        int type = loginData.containsKey("type") ? Integer.parseInt(loginData.get("type")) : -1;
        // Inside the SDK's own process the report goes straight to LogManager; in any other
        // process it goes through LilithSDK.
        if (LilithSDK.getInstance().isSDKProcess()) {
            LogManager.getInstance().reportBeginLogin(type, uid);
        } else {
            LilithSDK.getInstance().reportBeginLogin(type, uid);
        }
    }

    /**
     * 预登陆结果，回调会切换到主线程
     */
    public void onPreLoginResult(boolean success, int subErrorCode, Map<String, String> loginData) {
        // The listener tasks are posted, so they run on the main thread after this call returns,
        // even when onPreLoginResult is called from a worker thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // When this runs on the main thread, the dispatch below runs before the posted success
        // task reaches the listener.
        if (success) {
            if (callback != null) {
                mainHandler.post(new PreLoginSuccessTask(BaseLoginStrategy.this, subErrorCode, loginData));
            }
            switch (mode) {
                case MODE_LOGIN:
                    // Handler slot 0 does the login and slot 2 does the bind; both receive the
                    // same loginData and extras.
                    LoginHandler handler = (LoginHandler) SdkRuntime.getInstance().getHandler(0);
                    handler.login(loginData, extras, BaseLoginStrategy.this);
                    break;
                case MODE_BIND:
                    BindExecutor bindHandler = (BindExecutor) SdkRuntime.getInstance().getHandler(2);
                    bindHandler.bind(loginData, extras);
                    break;
                case MODE_ACTION:
                    // A successful action pre-login only calls onActionResult with error code 0
                    // and does not contact a server handler.
                    onActionResult(true, 0, extras.getInt("action_id"),
                            extras.getBundle("action_bundle"));
                    break;
                default:
                    break;
            }
        } else {
            if (type != null) {
                LogUtils.d(type.name(), "pre login failed, strategy type = " + mode + ", errcode = " + subErrorCode);
            }
            if (callback != null) {
                mainHandler.post(new PreLoginFailureTask(BaseLoginStrategy.this, subErrorCode, loginData));
            }
            // On failure, login and bind flows notify only the listener; an action flow also gets
            // onActionResult with the sub-code.
            if (mode == MODE_ACTION) {
                onActionResult(false, subErrorCode, extras.getInt("action_id"),
                        extras.getBundle("action_bundle"));
            }
        }
    }

    /**
     * 针对Action执行结果的回调
     */
    public void onActionResult(boolean success, int errorCode, int actionId, Bundle actionBundle) {
    }

    /**
     * @param actionId     标识这次使用
     * @param actionBundle 附加参数
     * @param l            回调结果
     */
    public void doAction(int actionId, Bundle actionBundle, ActionResultListener l) {
    }

    /**
     * 登陆成功后的附加处理，默认返回false
     */
    public boolean executeAfterLogin(User tempUser, JSONObject serverData, LoginResultListener l) {
        return false;
    }

    /**
     * Returns null by default.
     */
    public String getLoginName() {
        return null;
    }

    /**
     * @param loginData 登陆需要的数据，包括用户输入的，包括平台返回的，包括固定的
     */
    public abstract void prepareLoginParams(Map<String, String> loginData);

    /**
     * Created on first use and stored in extras, so repeated calls return the same bundle until
     * the next start method clears extras.
     */
    protected Bundle getUserExtra() {
        if (extras.containsKey("user_extra")) {
            return extras.getBundle("user_extra");
        }
        Bundle userExtra = new Bundle();
        extras.putBundle("user_extra", userExtra);
        return userExtra;
    }

    protected void putUserExtra(String key, String value) {
        // An empty or null key is ignored; a null value is stored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getUserExtra().putString(key, value);
    }

    protected void showLoading(Activity context, String msg) {
        // Any dialog that is still showing is closed before it is replaced, so only the newest
        // dialog is kept in the field.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(context);
        if (!TextUtils.isEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }
        loadingDialog.show();
    }

    protected void dismissLoading() {
        // Does nothing if no dialog was ever shown or if it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public static interface LoginClickCallback {

        public boolean onClick(View v, BaseLoginStrategy strategy);
    }

    /**
     * 提供预登陆的结果，包括预登陆成功或失败
     */
    public static interface PreLoginListener {
        /**
         * 预登陆返回成功
         */
        public void onSuccess(int subErrorCode, Map<String, String> loginData, BaseLoginStrategy strategy);

        /**
         * 预登陆返回失败
         */
        public void onFailure(int subErrorCode, Map<String, String> loginData, BaseLoginStrategy strategy);
    }

    /**
     * 提供登陆相关的回调结果，是否成功，以及相关的数据
     */
    public static interface LoginResultListener {
        public void onResult(boolean success, User user, Bundle extra);
    }

    public static interface ActionResultListener {
        public void onResult(boolean success, int errorCode, Bundle extra);
    }
}
