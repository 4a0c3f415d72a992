/*
 * A lazily created singleton web API that takes the base list of JavaScript interfaces and adds a
 * JsBridgeHandler bound to the given activity and web view.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;

import androidx.core.util.Pair;

import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.WebApiEntry;
import com.galnotra.sdk.JsBridgeHandler;

import java.util.List;

public class UILessWebApi extends LilithSDKWebApi {
    private static volatile UILessWebApi instance;

    /**
     * Double-checked locking on the class, together with the volatile field, builds exactly one
     * instance even when the first calls are concurrent.
     */
    public static UILessWebApi getInstance() {
        if (instance == null) {
            synchronized (UILessWebApi.class) {
                if (instance == null) {
                    instance = new UILessWebApi();
                }
            }
        }
        return instance;
    }


    protected UILessWebApi() {
    }

    @Override
    protected List<Pair<WebApiEntry, String>> getJavascriptInterfaces(Activity activity, ILilithWebView webView) {
        List<Pair<WebApiEntry, String>> list = super.getJavascriptInterfaces(activity, webView);
        // Appended after the base entries, so page scripts see the bridge under a fixed name
        // beside them.
        list.add(new Pair<WebApiEntry, String>(new JsBridgeHandler(activity, webView), "lilith"));
        return list;
    }
}
