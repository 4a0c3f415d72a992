/*
 * Password login strategy. It checks that loginData has a non-empty player_id and pass, replaces
 * pass with a hash of the password plus a fixed suffix, and reports success. A missing or empty
 * field reports failure with sub-code -1. Subclasses still supply the button view.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.HashUtil;

import java.util.Map;

public abstract class LilithLoginStrategy extends BaseLoginStrategy {

    public LilithLoginStrategy(Activity context, LoginType t, BaseLoginStrategy.PreLoginListener preLoginListener) {
        super(context, t, preLoginListener);
    }

    @Override
    public void prepareLoginParams(Map<String, String> loginData) {
        if (loginData == null || !loginData.containsKey("player_id") || !loginData.containsKey("pass")) {
            onPreLoginResult(false, -1, loginData);
            return;
        }
        String username = loginData.get("player_id");
        String password = loginData.get("pass");
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            onPreLoginResult(false, -1, loginData);
            return;
        }
        // The plain password is replaced in loginData, so later handlers see only the hash; for
        // example "abc" is hashed as "abcPassHandler".
        password = HashUtil.hash(password + "PassHandler");
        loginData.put("pass", password);
        onPreLoginResult(true, 0, loginData);
    }
}
