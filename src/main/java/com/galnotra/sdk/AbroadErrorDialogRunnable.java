/*
 * Shows a non-cancelable alert for a login error once it is posted to run. The positive button
 * opens the stored url, the negative button is labeled negativeLabel and opens the switch-or-link
 * screen, and a key listener handles Back. All three listeners read the fields kept here, which
 * carry LoginHandler's request context to whichever choice the user makes.
 */
package com.galnotra.sdk;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

final class AbroadErrorDialogRunnable implements Runnable {
    final LoginHandler owner;
    final Activity activity;
    final String message;
    final String url;
    final String negativeLabel;
    final int requestType;
    final int errorCode;
    final Map params;
    final JSONObject response;
    AbroadErrorDialogRunnable(LoginHandler owner, Activity activity, String message, String url, String negativeLabel, int requestType, int errorCode, Map params, JSONObject response) {
        this.owner = owner;
        this.activity = activity;
        this.message = message;
        this.url = url;
        this.negativeLabel = negativeLabel;
        this.requestType = requestType;
        this.errorCode = errorCode;
        this.params = params;
        this.response = response;
    }

    @Override
    public void run() {
        // With setCancelable(false), Back no longer closes the dialog on its own, so
        // AbroadKeyListener is the only path that still reports a result.
        ValidatorUtils.createAlertDialogBuilder(this.activity).setMessage(this.message).setCancelable(false).setPositiveButton(R.string.lilith_sdk_abroad_go_facebook, new OpenUrlClickListener(this)).setNegativeButton(this.negativeLabel, new SwitchClickListener(this)).setOnKeyListener(new AbroadKeyListener(this)).show();
    }
}
