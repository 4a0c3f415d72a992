package com.galnotra.sdk;

import android.text.style.ClickableSpan;
import android.view.View;

import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;

/**
 * The terms-of-service link of the agreement text: a tap opens its url in the SDK browser, titled
 * with the link text, in the screen's orientation. The other links of the text differ only in
 * their url.
 */
public class TermsClickSpan extends ClickableSpan {
    final ProtocolV2Activity activity;
    final String title;

    public TermsClickSpan(ProtocolV2Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    /**
     * This is the one place the link's target is chosen. The url and the orientation are both read
     * at tap time, not when the span is built.
     */
    String getUrl() {
        return ProtocolV2Activity.getTermsUrl(activity);
    }

    @Override
    public void onClick(View widget) {
        LilithSDK.getInstance().startBrowserActivity(activity, getUrl(), title, ProtocolV2Activity.getOrientation(activity));
    }
}
