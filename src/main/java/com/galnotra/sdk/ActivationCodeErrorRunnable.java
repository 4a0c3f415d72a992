/*
 * Runs on the main thread after the server rejects an activation code (error 150). It shows a
 * short toast, with the text from ValidatorUtils.getLocalizedString given the foreign flag and an
 * abroad and a domestic key, then opens an ActivationCodeDialog. The dialog's listener uses the
 * request type, parameters and bundle kept here to resend the same login request.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Map;

final class ActivationCodeErrorRunnable implements Runnable
{
    final LoginHandler owner;
    final Activity activity;
    final Map params;
    final int requestType;
    final Bundle bundle;

    ActivationCodeErrorRunnable(LoginHandler owner, Activity activity, Map params, int requestType, Bundle extras)
    {
        this.owner = owner;
        this.activity = activity;
        this.params = params;
        this.requestType = requestType;
        this.bundle = extras;
    }

    @Override
    public void run()
    {
        Context context = SdkRuntime.getInstance().getContext();
        boolean isForeign = SdkRuntime.getInstance().isForeign();
        String message = ValidatorUtils.getLocalizedString(context, isForeign, "lilith_sdk_abroad_err_acti_not_correct", "lilith_sdk_domestic_err_acti_not_correct");
        ToastBuilder toast = ToastBuilder.make(context, message, Toast.LENGTH_SHORT);
        toast.show();
        // The toast and the dialog appear together, and no result is reported here; the request is
        // resent only when the dialog's button is pressed.
        ActivationCodeDialog dlg = new ActivationCodeDialog(activity, new ActivationCodeRetryListener(this));
        dlg.show();
    }
}
