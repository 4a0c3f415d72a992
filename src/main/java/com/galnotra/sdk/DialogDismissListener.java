/*
 * Click listener that only dismisses the dialog, skipping a null one, and ignores the button
 * index.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

public class DialogDismissListener implements DialogInterface.OnClickListener
{
    final UILessSwitchOrLinkActivity activity;

    public void onClick(DialogInterface dialog, int which)
    {
        if(dialog != null)
            dialog.dismiss();
    }

    public DialogDismissListener(UILessSwitchOrLinkActivity act)
    {
        activity = act;
    }
}
