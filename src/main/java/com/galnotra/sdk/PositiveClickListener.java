package com.galnotra.sdk;

import android.content.DialogInterface;

/**
 * Positive button of the SDK alert for events 13, 27 and 28. The alert only tells the player
 * something (the event carries a message and two button titles, no action), so confirming
 * closes it.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {
    final LilithSDK.SdkEventReceiver receiver;

    PositiveClickListener(LilithSDK.SdkEventReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming does only what the negative button does, which is close the alert. A null
        // dialog is skipped.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
