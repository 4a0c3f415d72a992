package com.galnotra.sdk;

import android.app.AlertDialog;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

/**
 * Shows the no-account message naming the provider, after hiding loading.
 */
class NoAccountDialogRunnable implements Runnable {
    final AppUidQueryResultCallback owner;

    public void run() {
        UILessSwitchOrLinkActivity.hideLoading(owner.owner.owner.activity);
        String signaturePrefix = owner.owner.owner.activity.getResources().getString(R.string.lilith_sdk_sp_uiless_switch_or_link_third_no_account_err);
        // Any login type without a case keeps "Facebook".
        String signature = "Facebook";
        switch(owner.owner.owner.loginType) {
        case TYPE_FACEBOOK_LOGIN:
            signature = "Facebook";
            break;

        case TYPE_GOOGLE_LOGIN:
            signature = "Google";
            break;

        case TYPE_LINE_LOGIN:
            signature = "Line";
            break;

        case TYPE_TWITTER_LOGIN:
            signature = "Twitter";
            break;
        }
        // The resource string must contain one format argument for the provider name.
        signaturePrefix = String.format(signaturePrefix, new Object[] {
            signature
        });
        AlertDialog noAccountDialog = ValidatorUtils.createAlertDialogBuilder(owner.owner.owner.activity).setCancelable(true).setMessage(signaturePrefix).setNegativeButton(R.string.lilith_sdk_abroad_common_confirm, new NoAccountDialogClickListener(this)).create();
        noAccountDialog.setCanceledOnTouchOutside(true);
        ValidatorUtils.setDialogShowListener(noAccountDialog, null);
        try
        {
            // Showing a dialog on a finishing activity is skipped. Show failures are logged, not
            // thrown.
            if(!owner.owner.owner.activity.isFinishing())
                noAccountDialog.show();
            return;
        }
        catch(Exception e) {
            LogUtils.w("UILessSwitchOrLinkActivity", new StringBuilder("warning:").toString(), e);
        }
        return;
    }

    NoAccountDialogRunnable(AppUidQueryResultCallback query) {
        owner = query;
    }
}
