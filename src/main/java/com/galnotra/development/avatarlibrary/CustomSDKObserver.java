/*
 * Receives login, bind and account-switch callbacks from the UI-less SDK observer base class and
 * passes each one, with its arguments unchanged, to the matching static LoginHelper method.
 * LoginHelper then turns the callback into a JSON message for Unity. Logging happens here only for
 * some callbacks.
 */
package com.galnotra.development.avatarlibrary;

import android.util.Log;

import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

public class CustomSDKObserver extends UILessSDKObserver {

  static final String TAG="CustomSDKObserver";
  

  @Override
  public void onLoginFinish(long appUid, String appToken, LoginType loginType) {
    // The token is a credential, so only the uid and login type are logged.
    Log.d(TAG, "onLoginFinish " + appUid + ",loginType:" + loginType);
    LoginHelper.onLoginFinish(appUid, appToken, loginType);
  }

  @Override
  public void onLoginFailed(LoginType loginType, int errorCode) {
    // Passed on without logging here, unlike the other callbacks, because
    // LoginHelper.onLoginFailed writes its own log line.
    LoginHelper.onLoginFailed(loginType, errorCode);
  }

  @Override
  public void onBindFinish(boolean bSuccess, long appUid, String appToken, LoginType loginType) {
    Log.d(TAG, "onBindFinish,bSuccess:" + bSuccess + ",appUid:" + appUid + ",loginType:" + loginType);
    LoginHelper.onBindFinish(bSuccess, appUid, appToken, loginType);
  }

  @Override
  public void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
    Log.d(TAG, "onSwitchAccountFinish");
    LoginHelper.onSwitchAccountFinish(appUid, appToken, loginType);
  }

  @Override
  public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
    Log.d(TAG, "onSwitchAccountFailed:loginType=" + loginType + ",errorCode:" + errorCode);
    LoginHelper.onSwitchAccountFailed(loginType, errorCode);
  }
}
