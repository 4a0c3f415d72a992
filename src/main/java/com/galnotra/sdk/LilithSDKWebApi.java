package com.galnotra.sdk;

import android.app.Activity;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The JavaScript interfaces that the SDK's web pages get. A web view of the SDK hands itself to
 * addJavascriptInterfaces, which adds each interface of getJavascriptInterfaces under its name;
 * subclasses add their interfaces to that list.
 */
public class LilithSDKWebApi {

    /**
     * A web view that the SDK's web API can add JavaScript interfaces to (android.webkit.WebView's
     * method).
     */
    public interface ILilithWebView {
        void addJavascriptInterface(Object object, String name);
    }

    public void addJavascriptInterfaces(Activity activity, ILilithWebView webView) {
        // Interfaces are added in list order. For a repeated name, the web view keeps whichever
        // entry was added last.
        for (Pair<WebApiEntry, String> entry : getJavascriptInterfaces(activity, webView)) {
            webView.addJavascriptInterface(entry.first, entry.second);
        }
    }

    /**
     * @return a new list, which subclasses may add to; each pair is an interface and its name
     */
    protected List<Pair<WebApiEntry, String>> getJavascriptInterfaces(Activity activity, ILilithWebView webView) {
        // The base class supplies no interfaces, so on its own addJavascriptInterfaces adds
        // nothing.
        return new ArrayList<Pair<WebApiEntry, String>>();
    }
}
