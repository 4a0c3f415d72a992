package com.galnotra.sdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Handles Back on the error dialog. It reports the original failure and closes the Activity.
 */
final class AbroadKeyListener implements DialogInterface.OnKeyListener {
    final AbroadErrorDialogRunnable host;

    AbroadKeyListener(AbroadErrorDialogRunnable host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Keycode 4 is KEYCODE_BACK and action 1 is ACTION_UP, so each press reports only once.
        // Returning false does not consume the key.
        if(keyCode == 4 && event.getAction() == 1) {
            if(dialog != null) {
                dialog.dismiss();
            }

            this.host.owner.notifyResult(this.host.requestType, Boolean.valueOf(false), Integer.valueOf(this.host.errorCode), this.host.params, this.host.response);
            this.host.activity.finish();
        }

        return false;
    }
}
