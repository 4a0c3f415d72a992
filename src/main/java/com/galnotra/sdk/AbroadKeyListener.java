/*
 * Handles Back on the abroad error dialog by dismissing it and reporting the request to
 * LoginHandler as failed, with the stored error code, parameters and response. It then finishes
 * the activity, so the error screen closes right after the report.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AbroadKeyListener implements DialogInterface.OnKeyListener {
    final AbroadErrorDialogRunnable host;

    AbroadKeyListener(AbroadErrorDialogRunnable host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so each press reports only once. Returning false does not consume
        // the key.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(dialog != null) {
                dialog.dismiss();
            }

            this.host.owner.notifyResult(this.host.requestType, false, this.host.errorCode, this.host.params, this.host.response);
            this.host.activity.finish();
        }

        return false;
    }
}
