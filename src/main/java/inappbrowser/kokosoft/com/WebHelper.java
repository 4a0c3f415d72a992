/*
 * Routes browser commands to an activity implementing IWebAdapter. Each command is posted to the
 * UI thread with runOnUiThread and dispatched by name in onRun. An instance also tracks open or
 * closed state and half or full mode for web ids 0 and 1. createWebView builds SmartWebViews with
 * shared settings and a JavaScript bridge named UnityInAppBrowser. The bridge classes parse page
 * messages and either open or close a dialog through the adapter or pass them to UnityBridge as
 * JSCallback events.
 */
package inappbrowser.kokosoft.com;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;

public class WebHelper {

    public enum eWebState {
        kClose,
        kOpen,
    }

    /**
     * Shared by every caller through setResourcePath and getResourcePath; nothing else here reads
     * it.
     */
    protected static String resourcePath;
    /**
     * Only ids 0 and 1 are filled by the constructor. The get-then-field-access methods below
     * throw NullPointerException for any other id, including WEB_ID_INVALID.
     */
    private HashMap<Integer, WebInfo> mWebDir = new HashMap<>();

    /**
     * A new entry starts closed and in half mode.
     */
    public static class WebInfo {
        eWebState mState;
        int mID;
        WebStyle mStyle;
        /**
         * setMode stores any int; isHalfMode treats every value except 0 as not half.
         */
        int mMode; // 0: half, 1: full

        public WebInfo(int id, WebStyle style) {
            mState = eWebState.kClose;
            mID = id;
            mStyle = style;
            mMode = 0;
        }
    }

    public static final int WEB_ID_0 = 0;
    public static final int WEB_ID_1 = 1;
    /**
     * Passed to the command methods to mean no particular browser, which makes onRun call the
     * adapter method that takes no id.
     */
    public static final int WEB_ID_INVALID = -1;

    public static final int WEB_HALF_MODE = 0;
    public static final int WEB_FULL_MODE = 1;

    /**
     * Name under which the bridge object appears to page JavaScript, whose sendMessageFromJS
     * method the page calls.
     */
    protected final static String WEB_OBJECT = "UnityInAppBrowser";

    /**
     * Id 0 gets the kFull style and id 1 gets kMainCityWeb.
     */
    public WebHelper() {
        mWebDir.put(WEB_ID_0, new WebInfo(WEB_ID_0, WebStyle.kFull));
        mWebDir.put(WEB_ID_1, new WebInfo(WEB_ID_1, WebStyle.kMainCityWeb));
    }

    public void setWebState(eWebState state, int webId) {
        WebInfo webInfo = mWebDir.get(webId);
        webInfo.mState = state;
    }

    public void setAllWebState(eWebState state) {
        Collection<WebInfo> webInfoList = mWebDir.values();
        for (WebInfo webInfo : webInfoList) {
            webInfo.mState = state;
        }
    }

    public boolean isWebOpen(int webId) {
        WebInfo webInfo = mWebDir.get(webId);

        return webInfo.mState == eWebState.kOpen;
    }

    public boolean isHalfMode(int webId) {
        WebInfo webInfo = mWebDir.get(webId);

        return webInfo.mMode == WEB_HALF_MODE;
    }

    public void setMode(int webId, int mode) {
        WebInfo webInfo = mWebDir.get(webId);

        webInfo.mMode = mode;
    }

    /**
     * Silently ignored when the activity is not an IWebAdapter; unlike the other commands, it is
     * not posted to the UI thread here.
     */
    public static void ShowDialog(Activity activity, String data, int webID) {
        if (activity instanceof IWebAdapter) {
            IWebAdapter webAdapter = (IWebAdapter) activity;
            webAdapter.ShowDialogOnUIThread(data, webID);
        }
    }

    /**
     * Checks the adapter type first, then posts the open call to the UI thread; a non-adapter
     * activity is ignored.
     */
    public static void OpenInAppBrowser(Activity activity, String URL, int webID) {
        if (activity instanceof IWebAdapter) {
            OpenBrowser(activity, URL, webID);
        }
    }

    public static void ShowInAppBrowser(Activity activity, String URL, int webID) {
        if (activity instanceof IWebAdapter) {
            ShowBrowser(activity, URL, webID);
        }
    }

    /**
     * Overloads without an id pass WEB_ID_INVALID, so onRun picks the adapter method without an
     * id.
     */
    public static void DestroyInAppBrowser(Activity activity) {
        WebHelper.executeCommand(DESTROY_IN_APP_BROWSER, activity, null, WEB_ID_INVALID);
    }

    public static void DestroyInAppBrowser(Activity activity, int webID) {
        WebHelper.executeCommand(DESTROY_IN_APP_BROWSER, activity, null, webID);
    }

    public static void CloseInAppBrowser(Activity activity) {
        WebHelper.executeCommand(CLOSE_IN_APP_BROWSER, activity, null, WEB_ID_INVALID);
    }

    public static void CloseInAppBrowser(Activity activity, int webID) {
        WebHelper.executeCommand(CLOSE_IN_APP_BROWSER, activity, null, webID);
    }

    public static void HideInAppBrowser(Activity activity) {
        WebHelper.executeCommand(WebHelper.HIDE_IN_APP_BROWSER, activity, null, WEB_ID_INVALID);
    }

    public static void HideInAppBrowser(Activity activity, int webID) {
        WebHelper.executeCommand(WebHelper.HIDE_IN_APP_BROWSER, activity, null, webID);
    }

    /**
     * The id passed here is ignored by onRun's collapse branch.
     */
    public static void CollapseFloatWeb(Activity activity) {
        WebHelper.executeCommand(COLLAPSE_FLOAT_WEB, activity, null, WEB_ID_INVALID);
    }

    /**
     * Passes kFloat.ordinal(), which is 0, as the id, but onRun's expand branch ignores it.
     */
    public static void ExpandFloatWeb(Activity activity) {
        WebHelper.executeCommand(EXPAND_FLOAT_WEB, activity, null, WebStyle.kFloat.ordinal());
    }

    public static void SetHalfLayout(Activity activity, int ID) {
        WebHelper.executeCommand(SET_HALF_LAYOUT, activity, null, ID);
    }

    public static void SetFullLayout(Activity activity, int ID) {
        WebHelper.executeCommand(SET_FULL_LAYOUT, activity, null, ID);
    }

    /**
     * params is handed unchanged to IWebAdapter.SendJSMessage with the id; WebDialog builds such
     * strings, for example onOk().
     */
    public static void SendJSMessage(Activity activity, String params, int webID) {
        WebHelper.executeCommand(SEND_JSMESSAGE, activity, params, webID);
    }

    protected static void CloseBrowser(IWebAdapter webAdapter) {
        webAdapter.CloseInAppBrowser();
    }

    protected static void CloseBrowser(IWebAdapter webAdapter, int webId) {
        webAdapter.CloseBrowser(webId);
    }

    protected static void HideBrowser(IWebAdapter webAdapter) {
        webAdapter.HideInAppBrowser();
    }

    protected static void HideBrowser(IWebAdapter webAdapter, int webId) {
        webAdapter.HideBrowser(webId);
    }

    protected static void CollapseFloatWeb(IWebAdapter webAdapter) {
        webAdapter.CollapseFloatWeb();
    }

    protected static void ExecuteJS(IWebAdapter webAdapter, String params, int webID) {
        webAdapter.SendJSMessage(params, webID);
    }

    protected static boolean IsBrowserOpened(IWebAdapter webAdapter) {
        return webAdapter.IsInAppBrowserOpened();
    }

    /**
     * The final copies let the anonymous Runnable capture the arguments.
     */
    private static void OpenBrowser(Activity activity, String URL, int webID) {
        final Activity activ = activity;
        final String URLAddress = URL;
        final int webID_ = webID;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((IWebAdapter) activ).OpenInAppBrowser(URLAddress, webID_);
            }

        });
    }

    private static void ShowBrowser(Activity activity, String URL, int webID) {
        final Activity activ = activity;
        final String URLAddress = URL;
        final int webID_ = webID;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((IWebAdapter) activ).ShowInAppBrowser(URLAddress, webID_);
            }

        });
    }

    /**
     * Does no type check, so an activity that is not an IWebAdapter makes onRun throw
     * ClassCastException later on the UI thread.
     */
    private static void executeCommand(String NAME, Activity activity, String PARAMS, int webID) {
        final Activity activ = activity;
        final String name = NAME;
        final String params = PARAMS;
        final int webID_ = webID;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                onRun(name, activ, params, webID_);
            }
        });
    }

    /**
     * Matches NAME with equals against the command constants; an unknown name does nothing.
     * showDialog and letsPlay are never dispatched here, because they are message prefixes read by
     * the bridge classes.
     */
    private static void onRun(String NAME, Activity activity, String PARAMS, int webID) {

        if (NAME.equals(SEND_JSMESSAGE)) {
            WebHelper.ExecuteJS((IWebAdapter) activity, PARAMS, webID);
        } else if (NAME.equals(HIDE_IN_APP_BROWSER)) {
            if (webID == WEB_ID_INVALID) {
                WebHelper.HideBrowser((IWebAdapter) activity);
            } else {
                WebHelper.HideBrowser((IWebAdapter) activity, webID);
            }
        } else if (NAME.equals(COLLAPSE_FLOAT_WEB)) {
            WebHelper.CollapseFloatWeb((IWebAdapter) activity);
        } else if (NAME.equals(EXPAND_FLOAT_WEB)) {
            ((IWebAdapter) activity).ExpandFloatWeb();
        } else if (NAME.equals(DESTROY_IN_APP_BROWSER)) {
            // Invalid id destroys through the adapter method without an id; any other id targets
            // that browser.
            if (webID == WEB_ID_INVALID) {
                ((IWebAdapter) activity).DestroyInAppBrowser();
            } else {
                ((IWebAdapter) activity).DestroyInAppBrowser(webID);
            }
        } else if (NAME.equals(CLOSE_IN_APP_BROWSER)) {
            if (webID == WEB_ID_INVALID) {
                WebHelper.CloseBrowser((IWebAdapter) activity);
            } else {
                WebHelper.CloseBrowser((IWebAdapter) activity, webID);
            }
        } else if (NAME.equals(SET_HALF_LAYOUT)) {
            ((IWebAdapter) activity).setHalfLayout(webID);
        } else if (NAME.equals(SET_FULL_LAYOUT)) {
            ((IWebAdapter) activity).setFullscreenLayout(webID);
        }
    }

    protected final static String SEND_JSMESSAGE = "SendJSMessage";
    protected final static String HIDE_IN_APP_BROWSER = "HideInAppBrowser";
    protected final static String COLLAPSE_FLOAT_WEB = "CollapseFloatWeb";
    protected final static String EXPAND_FLOAT_WEB = "ExpandFloatWeb";
    protected final static String DESTROY_IN_APP_BROWSER = "DestroyInAppBrowser";
    protected final static String CLOSE_IN_APP_BROWSER = "CloseInAppBrowser";
    /**
     * Unlike the names above, these two are prefixes of page messages checked by WebAppInterface
     * and PlayListJSInterface.
     */
    protected final static String SHOW_DIALOG = "showDialog";
    protected final static String EVENT_LETS_PLAY = "letsPlay";
    protected final static String SET_HALF_LAYOUT = "setHalfLayout";
    protected final static String SET_FULL_LAYOUT = "setFullLayout";

    public static void setResourcePath(String path) {
        WebHelper.resourcePath = path;
    }

    public static String getResourcePath() {
        return WebHelper.resourcePath;
    }


    /**
     * Uses a WebAppInterface bound to the same adapter and id as the default bridge.
     */
    public static SmartWebView createWebView(Activity activity, IWebAdapter webAdapter, int webID) {
        return createWebView(activity, webAdapter, new WebAppInterface(webAdapter, webID), webID);
    }

    /**
     * The caller may supply its own bridge, for example PlayListJSInterface; it is exposed under
     * WEB_OBJECT.
     */
    public static SmartWebView createWebView(Activity activity, IWebAdapter webAdapter, IJavascriptInterface appInterface, int webID) {
        SmartWebView webView = new SmartWebView(activity, null, webID, true, true);
        WebViewClient webViewClient = new DefaultWebViewClient(activity, webID);
        webView.setWebViewClient(webViewClient);

        initSettings(webView);

        // Create an instance of the IJavascriptInterface
        webView.addJavascriptInterface(appInterface, WEB_OBJECT);
        return webView;
    }

    /**
     * JavaScript stays on because pages talk back through the bridge. Turning off wide viewport
     * and overview mode makes pages lay out at the view's own width rather than zooming out.
     */
    public static void initSettings(SmartWebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
    }

    /**
     * Holds the adapter weakly, so messages arriving after the adapter is collected are dropped,
     * except those passed to UnityBridge.
     */
    public static class WebAppInterface implements IJavascriptInterface {

        int mWebID = WEB_ID_INVALID;

        WeakReference<IWebAdapter> iWebAdapter;

        public WebAppInterface(IWebAdapter iWebAdapter, int webID) {
            this.iWebAdapter = new WeakReference<>(iWebAdapter);
            mWebID = webID;
        }

        @Override
        @JavascriptInterface
        public void sendMessageFromJS(String message) {

            if (message.startsWith(SHOW_DIALOG)) {
                // Example: showDialog, [{"a":1}] skips the 10-character name plus 3 more and drops
                // the final ], giving {"a":1}. A message shorter than 14 characters that starts
                // with showDialog makes substring throw.
                String data = message.substring(SHOW_DIALOG.length() + 3, message.length() - 1);
                if (this.iWebAdapter.get() != null) {
                    this.iWebAdapter.get().ShowDialogOnUIThread(data, mWebID);
                }
            } else if (message.startsWith("closeDialog")) {

                if (this.iWebAdapter.get() != null) {
                    this.iWebAdapter.get().CloseDialogOnUIThread(mWebID);
                }
            } else {
                // Every other message, unchanged, becomes a JSCallback event tagged with this
                // bridge's id.
                UnityBridge.sendEvent(UnityBridge.EventType.JSCallback, mWebID, message);
            }
        }
    }

    /**
     * Unlike WebAppInterface, this holds the adapter strongly and defaults to id 0.
     */
    public static class PlayListJSInterface implements IJavascriptInterface {

        int mWebID = WEB_ID_0;

        IWebAdapter iWebAdapter;

        public PlayListJSInterface(IWebAdapter iWebAdapter, int webID) {
            this.iWebAdapter = iWebAdapter;
            mWebID = webID;
        }

        @Override
        @JavascriptInterface
        public void sendMessageFromJS(String message) {

            // A null message skips letsPlay and is forwarded to UnityBridge as is.
            if (message != null && message.startsWith(EVENT_LETS_PLAY)) {
                iWebAdapter.letsPlay();
            } else {
                UnityBridge.sendEvent(UnityBridge.EventType.JSCallback, mWebID, message);
            }
        }
    }
}
