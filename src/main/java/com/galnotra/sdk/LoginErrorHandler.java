/*
 * Shows the user feedback for a Google login error code on the strategy's activity, and does
 * nothing when there is no activity.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;

public class LoginErrorHandler implements Runnable {
    final int errorCode;
    final GoogleLoginStrategy strategy;

    public LoginErrorHandler(GoogleLoginStrategy strategy, int code) {
        this.strategy = strategy;
        this.errorCode = code;
    }

    @Override
    public void run() {
        Activity activity = this.strategy.getActivity();
        if (activity != null) {
            // -22 shows the not-valid toast, -20 shows nothing, 114 shows the bound-account toast
            // with the login name filled into both of its format slots, and every other code goes
            // to ErrorDispatcher.showError.
            if (this.errorCode != -22) {
                if (this.errorCode == -20) {
                    return;
                }
                if (this.errorCode != 114) {
                    ErrorDispatcher.showError(activity, this.errorCode);
                    return;
                }
                String name = this.strategy.getLoginName();
                ToastBuilder.make(activity, activity.getString(R.string.lilith_sdk_abroad_err_login_bound, name, name), Toast.LENGTH_SHORT).show();
                return;
            }
            ToastBuilder.make(activity, R.string.lilith_sdk_login_google_not_valid, Toast.LENGTH_SHORT).show();
        }
    }
}
