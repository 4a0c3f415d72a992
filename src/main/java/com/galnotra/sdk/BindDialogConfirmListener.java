/*
 * Confirm button for the bind dialog: it dismisses the dialog when non-null and starts a login
 * through handler 0 with the params and strategy given at construction.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.UILessBindActivity;

import java.util.Map;

public class BindDialogConfirmListener implements CustomDialog.DialogButtonListener {
    final UILessBindActivity activity;
    final Map params;
    final BaseLoginStrategy strategy;

    @Override
    public void onButtonClick(CustomDialog dialog, int btn) {
        if(dialog != null)
            dialog.dismiss();
        ((LoginHandler)SdkRuntime.getInstance().getHandler(0)).login(params, null, strategy);
    }

    public BindDialogConfirmListener(UILessBindActivity act, Map param, BaseLoginStrategy base) {
        activity = act;
        params = param;
        strategy = base;
    }
}
