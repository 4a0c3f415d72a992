package com.galnotra.sdk;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Contact" button of the abnormal-order dialog (event 18): opens customer service for the order
 * on the activity the dialog was shown on.
 */
final class ContactClickListener implements DialogInterface.OnClickListener {
    final LilithSDK.SdkEventReceiver receiver;

    ContactClickListener(LilithSDK.SdkEventReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LilithSDK sdk = LilithSDK.getInstance();
        // When activityRef is unset or its activity is gone, null is passed on.
        Activity activity = sdk.activityRef != null ? sdk.activityRef.get() : null;
        sdk.showConversationWithOrderAbnormity(activity);
    }
}
