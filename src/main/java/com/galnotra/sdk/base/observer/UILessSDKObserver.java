package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * SDKObserver for games without SDK screens of their own: the login (3), bind (4) and switch (6)
 * events come as app uid, app token and login type. Every callback does nothing unless
 * overridden.
 */
public abstract class UILessSDKObserver extends SDKObserver {

    @Override
    protected void onUpdate(int type, Object[] args) {
        switch (type) {
            // Success is told apart from failure by the type of args[1]. It is a Boolean (false)
            // on failure and the Long uid on success, so the other indexes shift by one.
            case 3:
                // failure {3, false, login_type, code}, success {3, uid, token, login_type, ip}
                if (args[1] instanceof Boolean) {
                    onLoginFailed((LoginType) args[2], (Integer) args[3]);
                } else {
                    onLoginFinish((Long) args[1], (String) args[2], (LoginType) args[3]);
                }
                break;

            // args[1] must be a non-null Boolean and args[2] a non-null Long, since both are
            // unboxed.
            case 4:
                // {4, success, uid, token, login_type}
                onBindFinish((Boolean) args[1], (Long) args[2], (String) args[3], (LoginType) args[4]);
                break;

            case 6:
                // failure {6, false, login_type, code}, success {6, uid, token, login_type}
                if (args[1] instanceof Boolean) {
                    onSwitchAccountFailed((LoginType) args[2], (Integer) args[3]);
                } else {
                    onSwitchAccountFinish((Long) args[1], (String) args[2], (LoginType) args[3]);
                }
                break;

            default:
                break;
        }
        // The superclass still gets every event, including the ones handled above and any other
        // type.
        super.onUpdate(type, args);
    }

    public void onLoginFinish(long appUid, String appToken, LoginType loginType) {
    }

    public void onLoginFailed(LoginType loginType, int errorCode) {
    }

    public void onBindFinish(boolean success, long appUid, String appToken, LoginType loginType) {
    }

    public void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
    }

    public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
    }
}
