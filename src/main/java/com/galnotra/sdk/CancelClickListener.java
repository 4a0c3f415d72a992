package com.galnotra.sdk;

import android.content.DialogInterface;

/**
 * "Cancel" button of the abnormal-order dialog (event 18): closes the dialog.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * Stored but not used by onClick.
     */
    final LilithSDK.SdkEventReceiver receiver;

    CancelClickListener(LilithSDK.SdkEventReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Guards against a missing dialog; cancel does nothing beyond closing it.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
