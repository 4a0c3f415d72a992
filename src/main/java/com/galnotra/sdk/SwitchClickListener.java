/*
 * Handles the dialog's negative button by opening the switch-or-link activity, found by class name
 * at run time, with params_action_type 1. It then finishes the current activity. If that class is
 * not in the app, the stack trace is printed and nothing else happens.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;
import android.content.Intent;

final class SwitchClickListener implements DialogInterface.OnClickListener {
    final AbroadErrorDialogRunnable host;

    SwitchClickListener(AbroadErrorDialogRunnable host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Class activityClass = null;
        try {
            activityClass = Class.forName("com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity");
        }
        catch(ClassNotFoundException e) {
            e.printStackTrace();
        }

        if(activityClass != null) {
            Intent intent = new Intent(this.host.activity, activityClass);
            intent.putExtra("params_action_type", 1);
            this.host.activity.startActivity(intent);
            this.host.activity.finish();
        }
    }
}
