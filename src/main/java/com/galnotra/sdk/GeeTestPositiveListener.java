package com.galnotra.sdk;

import android.content.DialogInterface;

/**
 * Positive button of the captcha prompt (event 26): starts the GeeTest captcha. The prompt is
 * released, so the next event 26 can show a new one.
 */
final class GeeTestPositiveListener implements DialogInterface.OnClickListener {
    final LilithSDK.SdkEventReceiver receiver;

    GeeTestPositiveListener(LilithSDK.SdkEventReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LilithSDK sdk = LilithSDK.getInstance();
        // Released before the captcha starts.
        sdk.captchaDialog = null;
        // A null extInfo marks a start from the SDK's prompt, so no action or batch_time is sent.
        sdk.startGeeTestVarify(null);
    }
}
