/*
 * A TermsClickSpan whose link comes from ProtocolV2Activity.getPrivacyUrl, looked up for the
 * span's activity each time getUrl is called.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;

/**
 * The privacy-policy link of the agreement text.
 */
public final class PolicyClickSpan extends TermsClickSpan {

    public PolicyClickSpan(ProtocolV2Activity activity, String title) {
        super(activity, title);
    }

    @Override
    String getUrl() {
        return ProtocolV2Activity.getPrivacyUrl(activity);
    }
}
