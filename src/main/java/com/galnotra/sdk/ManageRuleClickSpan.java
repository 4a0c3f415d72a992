package com.galnotra.sdk;

import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;

/**
 * The management-rules link of the agreement text (ori channel only).
 */
public final class ManageRuleClickSpan extends TermsClickSpan {

    public ManageRuleClickSpan(ProtocolV2Activity activity, String title) {
        super(activity, title);
    }

    @Override
    String getUrl() {
        // The URL is looked up on each call rather than kept in the span.
        return ProtocolV2Activity.getRegulationUrl(activity);
    }
}
