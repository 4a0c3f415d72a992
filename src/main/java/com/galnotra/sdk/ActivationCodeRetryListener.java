/*
 * Resends the login request after the user enters an activation code. It dismisses the dialog,
 * copies the earlier parameters and adds the activation_code stored in LoginSession under
 * activate_code.
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

final class ActivationCodeRetryListener implements CustomDialog.DialogButtonListener
{
    final ActivationCodeErrorRunnable host;

    ActivationCodeRetryListener(ActivationCodeErrorRunnable host) {
        this.host = host;
    }

    @Override
    public void onButtonClick(CustomDialog dialog, int which) {
        dialog.dismiss();
        // A fresh map leaves the earlier request's map unchanged, and a null original map yields
        // only the code. Unlike login, an empty stored code is still sent.
        Map<String, String> params = new HashMap<>();
        if(this.host.params != null) {
            params.putAll(this.host.params);
        }

        LoginSession loginSession = (LoginSession) SdkRuntime.getInstance().getManager(0);
        if(loginSession.hasValue("activate_code")) {
            params.put("activation_code", loginSession.getValue("activate_code"));
        }

        this.host.owner.sendRequest(this.host.requestType, params, this.host.bundle);
    }
}
