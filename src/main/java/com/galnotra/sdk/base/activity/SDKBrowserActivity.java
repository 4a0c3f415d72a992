package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.special.uiless.UILessWebApi;

/**
 * Plain in-app browser: shows "extra_url" in a WebView, with "extra_title" as title and
 * "extra_orientation" as requested orientation when given. The page gets the SDK's JavaScript
 * interfaces (UILessWebApi).
 */
public class SDKBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // -1 means no orientation was given, and the screen keeps its declared one.
        int orientation = intent.getIntExtra("extra_orientation", -1);
        if (orientation != -1) {
            setRequestedOrientation(orientation);
        }
        String title = intent.getStringExtra("extra_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        BrowserWebView webView = new BrowserWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link loads inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is enabled and the interfaces are added before the first load, so the page's
        // scripts can use them from the start.
        UILessWebApi.getInstance().addJavascriptInterfaces(this, webView);
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("extra_url"));
    }

    /**
     * The browser's WebView, as the SDK's web API adds interfaces to it.
     */
    static class BrowserWebView extends WebView implements LilithSDKWebApi.ILilithWebView {
        BrowserWebView(Context context) {
            super(context);
        }
    }
}
