/*
 * Receives the Facebook SDK's deferred app link result and passes its target URI to
 * ReportCenter.setTargetUri, which may notify SDK observers; a null result changes nothing.
 */
package com.galnotra.sdk;

import com.facebook.applinks.AppLinkData;
import com.galnotra.sdk.base.report.facebook.FacebookReporter;

public class FacebookDeferredLinkHandler implements AppLinkData.CompletionHandler {

    final FacebookReporter reporter;

    final ReportCenter center;

    public FacebookDeferredLinkHandler(FacebookReporter reporter, ReportCenter center) {
        this.reporter = reporter;
        this.center = center;
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData data) {
        if (data != null) {
            center.setTargetUri(data.getTargetUri());
        }
    }

}
