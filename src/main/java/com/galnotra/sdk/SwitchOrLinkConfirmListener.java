/*
 * Confirm button of the switch dialog: it dismisses the dialog, shows loading, records the params
 * and strategy in the activity, and then logs in with them.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

import java.util.Map;

public class SwitchOrLinkConfirmListener implements DialogInterface.OnClickListener {
    final UILessSwitchOrLinkActivity activity;
    final Map params;
    final BaseLoginStrategy strategy;

    public void onClick(DialogInterface dialog, int which) {
        if(dialog != null)
            dialog.dismiss();
        UILessSwitchOrLinkActivity.showLoading(activity, activity.getString(R.string.lilith_sdk_abroad_connecting));
        // Clearing before putAll keeps keys from an earlier attempt, such as captcha fields, out
        // of this login; SwitchOrLinkCaptchaCallback later resends this stored map.
        UILessSwitchOrLinkActivity.getLoginParams(activity).clear();
        UILessSwitchOrLinkActivity.getLoginParams(activity).putAll(params);
        UILessSwitchOrLinkActivity.setCurrentStrategy(activity, strategy);
        ((LoginHandler)SdkRuntime.getInstance().getHandler(0)).login(params, null, strategy);
    }

    public SwitchOrLinkConfirmListener(UILessSwitchOrLinkActivity act, Map param, BaseLoginStrategy base) {
        activity = act;
        params = param;
        strategy = base;
    }
}
