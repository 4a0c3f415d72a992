package com.galnotra.sdk.abroad.strategy.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

/**
 * Quick (guest) login of the abroad build: the server keeps one guest account per device, found by
 * the device ids that every login request carries (ParamsPreparer), so there is nothing to ask the
 * player.
 */
public class AbroadQuickLoginStrategy extends BaseLoginStrategy {

    public AbroadQuickLoginStrategy(Activity context, LoginType t, PreLoginListener preLoginListener) {
        super(context, t, preLoginListener);
    }

    /**
     * The UI-less build has no SDK login screen to put a button on.
     */
    @Override
    public View createLoginButtonView(int loginScene) {
        return null;
    }

    /**
     * Fails with -1 on a device without an Android id: there is no guest account to find.
     */
    @Override
    public void prepareLoginParams(Map<String, String> loginData) {
        // Null and empty ids both fail here.
        if (TextUtils.isEmpty(DeviceUtils.getAndroidId(getActivity()))) {
            onPreLoginResult(false, -1, loginData);
            return;
        }
        // loginData passes on unchanged in both cases, because the device ids the server needs are
        // added by ParamsPreparer, not here.
        onPreLoginResult(true, 0, loginData);
    }
}
