package com.galnotra.sdk;

import android.app.Activity;

/**
 * The "lilith" JavaScript interface of the SDK's web pages (UILessWebApi), made for the screen
 * and the web view that show the page. Nothing names a method for pages to call, so it has none.
 */
public class JsBridgeHandler extends WebApiEntry {
    final Activity activity;
    final LilithSDKWebApi.ILilithWebView webView;

    /**
     * Both references are stored as given, with no null check.
     */
    public JsBridgeHandler(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}
