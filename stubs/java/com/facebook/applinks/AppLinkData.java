// Stand-in for Facebook's app links (com.facebook.applinks.AppLinkData): the deferred link of this
// install, that is the link of the ad the player tapped before installing. Only a test's own call
// to setDeferredLink makes one (as an ad click would on Facebook's side); until then every fetch
// answers null. As in the SDK, the answer comes on a background thread.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static volatile Uri sDeferredLink;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** The stand-in's state: the deferred link later fetches answer with (null: none). */
    public static void setDeferredLink(Uri link) {
        sDeferredLink = link;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        if (context == null || completionHandler == null) {
            throw new NullPointerException("context and completionHandler are required");
        }
        final Uri link = sDeferredLink;
        new Thread(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link));
            }
        }, "fb-deferred-app-link").start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
