/*
 * Cancel button for the bind dialog: it dismisses the dialog when non-null and then finishes the
 * activity, whatever button index arrives.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.UILessBindActivity;

public class BindDialogCancelListener implements CustomDialog.DialogButtonListener {
    final UILessBindActivity activity;

    @Override
    public void onButtonClick(CustomDialog dialog, int btn) {
        if(dialog != null)
            dialog.dismiss();
        activity.finish();
    }

    public BindDialogCancelListener(UILessBindActivity act) {
        activity = act;
    }
}
