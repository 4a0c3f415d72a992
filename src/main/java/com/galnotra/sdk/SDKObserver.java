package com.galnotra.sdk;

import android.content.Intent;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the SDK events of the main process. Each event is the Object[] that
 * LilithSDK.SdkEventReceiver builds, element 0 being the event type. onUpdate gets every event;
 * the login, bind, switch, pay and agreement events are also turned into the callbacks below.
 * Every callback does nothing unless overridden.
 */
public abstract class SDKObserver implements ObserverList.Observer {

    /**
     * Used where the event carries no error code, as the receiver does for a missing code.
     */
    private static final int NO_CODE = -1;

    @Override
    public final void onNotify(Object data) {
        // Data that is not an Object[], is empty, or lacks an Integer at element 0 is dropped
        // without calling onUpdate.
        if (data instanceof Object[]) {
            Object[] args = (Object[]) data;
            if (args.length > 0 && args[0] instanceof Integer) {
                onUpdate((Integer) args[0], args);
            }
        }
    }

    /**
     * @param type the event type, args[0]
     * @param args the whole event, as the receiver built it
     */
    protected void onUpdate(int type, Object[] args) {
        switch (type) {
            case 3:
                // failure {3, false, login_type, code}, success {3, uid, token, login_type, ip}
                if (args[1] instanceof Boolean) {
                    // Only the code comes from the event. errorMsg is always "" and data is null.
                    onLoginError((Integer) args[3], "", null);
                } else {
                    // The IP is set on the new User's userInfo, so onLoginSuccess receives that
                    // same userInfo.
                    User user = new User((Long) args[1], (String) args[2], (LoginType) args[3]);
                    user.userInfo.setIp((String) args[4]);
                    onLoginSuccess(user, user.userInfo);
                }
                break;

            case 4:
                // {4, success, uid, token, login_type}
                if ((Boolean) args[1]) {
                    onBindLoginSuccess(new User((Long) args[2], (String) args[3], (LoginType) args[4]));
                } else {
                    // This event carries no error code, so NO_CODE is passed.
                    onBindError(NO_CODE, "", null);
                }
                break;

            case 5: {
                // {5, success, price, item_id, pay_type}
                if ((Boolean) args[1]) {
                    List<String> itemIds = new ArrayList<>();
                    // A null item id gives an empty list, never a list holding null.
                    if (args[3] != null) {
                        itemIds.add((String) args[3]);
                    }
                    // state is always 0. The price (args[2]) and pay_type (args[4]) are not passed
                    // on.
                    onPaySuccess(0, itemIds, null);
                } else {
                    onPayError(NO_CODE, "", null);
                }
                break;
            }

            case 6:
                // failure {6, false, login_type, code}, success {6, uid, token, login_type}
                if (args[1] instanceof Boolean) {
                    // Same shapes as type 3, but the success shape has no IP.
                    onSwitchLoginError((Integer) args[3], "", null);
                } else {
                    onSwitchLogin(new User((Long) args[1], (String) args[2], (LoginType) args[3]));
                }
                break;

            case 30:
                // The player agreed on the agreement screen (ProtocolV2Activity).
                onProtocolViewV2ConfirmClick(0, "", 0);
                break;

            // Other types reach only subclasses that override onUpdate.
            default:
                break;
        }
    }

    public void onLoginSuccess(User user, UserInfo userInfo) {
    }

    public void onLoginError(int errorCode, String errorMsg, Intent data) {
    }

    public void onBindLoginSuccess(User user) {
    }

    public void onBindError(int errorCode, String errorMsg, Intent data) {
    }

    public void onSwitchLogin(User user) {
    }

    public void onSwitchLoginError(int errorCode, String errorMsg, Intent data) {
    }

    public void onPaySuccess(int state, List<String> skuIds, Intent data) {
    }

    public void onPayError(int errorCode, String errorMsg, Intent data) {
    }

    public void onProtocolViewV2OkClick(int code, String msg, int resultCode) {
    }

    public void onProtocolViewV2ConfirmClick(int code, String msg, int resultCode) {
    }

    public void onLoginProtocolViewV2OkClick(int code, String msg, int resultCode) {
    }

    public void onLoginProtocolViewV2ConfirmClick(int code, String msg, int resultCode) {
    }

    public void onProtocolViewV2OkOpenWebcheckBox(int code, String msg, int resultCode) {
    }

    public void onProtocolViewV2ConfirmOpenWebcheckBox(int code, String msg, int resultCode) {
    }

    public void onLoginProtocolViewV2OkOpenWebcheckBox(int code, String msg, int resultCode) {
    }

    public void onLoginProtocolViewV2ConfirmOpenWebcheckBox(int code, String msg, int resultCode) {
    }
}
