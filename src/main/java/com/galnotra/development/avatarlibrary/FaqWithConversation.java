/*
 * Keeps the Activity given at construction and opens the SDK's FAQ screen on it with an empty
 * Bundle of options.
 */
package com.galnotra.development.avatarlibrary;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;

public class FaqWithConversation {
    private Activity m_activity = null;
    public FaqWithConversation(Activity activity) {
        m_activity = activity;
    }

    public void showConversation() {
        Bundle bundle = new Bundle();
        LilithSDK.getInstance().showFAQs(m_activity, bundle);
    }
}
