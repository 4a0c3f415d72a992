package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkRuntime;
import com.galnotra.sdk.UserExtraProvider;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;

/**
 * Logs the last account in again. LoginHandler stores the uid of every successful login
 * as "last_login_ID" (clearAutoLogin removes it) and saves the user with its token; this strategy
 * sends that uid and token with its own type, so the server can check the token.
 */
public class AutoLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "AutoLoginStrategy";

    public AutoLoginStrategy(Activity context, LoginType t, PreLoginListener preLoginListener) {
        super(context, t, preLoginListener);
    }

    /**
     * Auto login is started by the SDK, never by a button.
     */
    @Override
    public View createLoginButtonView(int loginScene) {
        return null;
    }

    /**
     * Fails with -1 when no account was logged in before (or auto login was cleared), or when the
     * saved account has no token.
     */
    @Override
    public void prepareLoginParams(Map<String, String> loginData) {
        SdkRuntime runtime = SdkRuntime.getInstance();
        SharedPreferences pref = runtime.getSharedPreferences(SdkConstants.Prefs.NAME, Context.MODE_PRIVATE);
        // 0 means there is no saved login. A missing key, missing preferences and a cleared entry
        // all read as 0.
        long lastLoginId = pref != null ? pref.getLong("last_login_ID", 0L) : 0L;
        User user = null;
        // Only positive ids reach the database; zero or negative skips the lookup.
        if (lastLoginId > 0) {
            UserExtraProvider userDao = (UserExtraProvider) runtime.getDBHelper(0);
            user = userDao.getUser(lastLoginId);
        }
        // The server checks the token, so an account saved without one cannot log in this way.
        if (user == null || TextUtils.isEmpty(user.getAppToken())) {
            // Only the id is logged, never the token.
            LogUtils.d(TAG, "no saved account for auto login, last_login_ID = " + lastLoginId);
            onPreLoginResult(false, -1, loginData);
            return;
        }
        loginData.put("app_uid", String.valueOf(user.getAppUid()));
        loginData.put("app_token", user.getAppToken());
        // The account keeps the login type it was made with: LoginHandler takes "type" and
        // "auth_type" from the extras before the request map when it builds the User.
        LoginType savedType = user.getLoginType();
        // With no saved type, the extras are left as they are.
        if (savedType != null) {
            extras.putString("type", String.valueOf(savedType.getLoginType()));
            extras.putString("auth_type", String.valueOf(savedType.getAuthType()));
        }
        onPreLoginResult(true, 0, loginData);
    }
}
