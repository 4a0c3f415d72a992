/*
 * Declares the customer-service calls the SDK facade offers to the game. Its listener reports
 * unread-message counts, and a rate listener travels with showRate.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Customer-service calls of the SDK facade.
 */
public interface CustomerServiceInterface {

    void setCustomerServiceListener(CustomerServiceListener cb);

    void showFAQs(Activity activity, Bundle extras);

    int getUnreadMsgCount();

    void showConversation(Activity activity, Bundle extras);

    void showConversationWithOrderAbnormity(Activity activity);

    void showRate(Activity activity, String interruptReason, RateActionListener interruptListener);

    void saveExtraInfo(Bundle bundle);

    interface CustomerServiceListener {
        /**
         * Receives the unread-message count that the customer-service implementation reports.
         */
        void onReceiveNotification(int unread);
    }

    interface RateActionListener {
    }
}
