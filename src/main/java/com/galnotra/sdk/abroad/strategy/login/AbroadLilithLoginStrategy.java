package com.galnotra.sdk.abroad.strategy.login;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LilithLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * Account login of the abroad build: player id and password (setLoginInfo), checked by
 * LilithLoginStrategy.
 */
public class AbroadLilithLoginStrategy extends LilithLoginStrategy {

    /**
     * The type and pre-login listener pass unchanged to LilithLoginStrategy, which does the player
     * id and password check.
     */
    public AbroadLilithLoginStrategy(Activity context, LoginType t, BaseLoginStrategy.PreLoginListener preLoginListener) {
        super(context, t, preLoginListener);
    }

    /**
     * The UI-less build has no SDK login screen to put a button on.
     */
    @Override
    public View createLoginButtonView(int loginScene) {
        return null;
    }
}
