package com.galnotra.sdk;

import android.content.DialogInterface;

/**
 * Negative button of the captcha prompt (event 26): closes it without a captcha. The prompt is
 * released, so the next event 26 can show a new one.
 */
final class GeeTestNegativeListener implements DialogInterface.OnClickListener {
    final LilithSDK.SdkEventReceiver receiver;

    GeeTestNegativeListener(LilithSDK.SdkEventReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The prompt is released even when dialog is null, so a later event 26 is not blocked.
        LilithSDK.getInstance().captchaDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
