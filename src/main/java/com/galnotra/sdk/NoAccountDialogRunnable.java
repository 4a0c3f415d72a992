/*
 * Runs on the main thread after the app_uid query found no account. It hides loading, builds a
 * message naming the login provider, and shows a cancelable alert with one confirm button.
 */
package com.galnotra.sdk;

import android.app.AlertDialog;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

class NoAccountDialogRunnable implements Runnable {
    final AppUidQueryResultCallback owner;

    public void run() {
        UILessSwitchOrLinkActivity.hideLoading(owner.owner.owner.activity);
        String message = owner.owner.owner.activity.getResources().getString(R.string.lilith_sdk_sp_uiless_switch_or_link_third_no_account_err);
        // Login types outside the switch keep this first name.
        String providerName = "Facebook";
        switch(owner.owner.owner.loginType) {
        case TYPE_FACEBOOK_LOGIN:
            providerName = "Facebook";
            break;

        case TYPE_GOOGLE_LOGIN:
            providerName = "Google";
            break;

        case TYPE_LINE_LOGIN:
            providerName = "Line";
            break;

        case TYPE_TWITTER_LOGIN:
            providerName = "Twitter";
            break;
        }
        // The resource string is the format pattern, and the provider name is its only argument.
        message = String.format(message, new Object[] {
            providerName
        });
        AlertDialog noAccountDialog = ValidatorUtils.createAlertDialogBuilder(owner.owner.owner.activity).setCancelable(true).setMessage(message).setNegativeButton(R.string.lilith_sdk_abroad_common_confirm, new NoAccountDialogClickListener(this)).create();
        // Touching outside the dialog also closes it, in line with setCancelable above.
        noAccountDialog.setCanceledOnTouchOutside(true);
        ValidatorUtils.setDialogShowListener(noAccountDialog, null);
        try
        {
            // Showing is skipped when the activity is finishing, and any exception from show is
            // logged as a warning instead of crashing the main thread.
            if(!owner.owner.owner.activity.isFinishing())
                noAccountDialog.show();
            return;
        }
        catch(Exception e) {
            LogUtils.w("UILessSwitchOrLinkActivity", "warning:", e);
        }
        return;
    }

    NoAccountDialogRunnable(AppUidQueryResultCallback query) {
        owner = query;
    }
}
