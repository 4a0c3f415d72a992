package com.galnotra.sdk;

import android.content.DialogInterface;

/**
 * Negative button of the SDK alert for events 13, 27 and 28: closes the alert.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {
    final LilithSDK.SdkEventReceiver receiver;

    NegativeClickListener(LilithSDK.SdkEventReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog may be null. Closing it is the only action, the same as the positive button.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
