package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import inappbrowser.kokosoft.com.IJavascriptInterface;
import inappbrowser.kokosoft.com.SmartWebView;
import inappbrowser.kokosoft.com.WebHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The in-app web views as Unity drives them through WebHelper's statics (ids 0 and 1), and
 * what the pages send back. Robolectric's WebView runs no page: the page's side is played by
 * calling its UnityInAppBrowser object (on a bridge thread, as a WebView does) and its client's
 * load callbacks (as the engine does).
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

    /**
     * Loaded as given, so getLastLoadedUrl returns this exact string.
     */
    static final String NEWS = "https://pages.example/news";

    AvatarUnityPlayerActivity act;

    @Before
    public void launch() {
        act = GameHost.launch().get();
        // Launch messages are dropped so bridgeMessages() holds only what each test caused.
        UnityPlayer.clearMessages();
    }

    /**
     * Reads the activity's private view field. It is null once that id has been destroyed.
     */
    SmartWebView view(String field) {
        return ReflectionHelpers.getField(act, field);
    }

    /** The page calls UnityInAppBrowser.sendMessageFromJS(msg); WebView runs it on its bridge thread. */
    static void fromPage(WebView page, final String msg) throws InterruptedException {
        // The page's object is registered under the name "UnityInAppBrowser".
        final IJavascriptInterface js = (IJavascriptInterface) shadowOf(page).getJavascriptInterface("UnityInAppBrowser");
        // The call comes off the main thread, as a WebView's bridge call does. join() waits for
        // it, then idle() runs whatever it posted to the main looper, so callers can assert at
        // once.
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                js.sendMessageFromJS(msg);
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        GameHost.idle();
    }

    @Test
    public void openHideShowDestroyBothViews() {
        View layout = act.findViewById(R.id.web_full_layout);
        WebHelper.OpenInAppBrowser(act, NEWS, 0);
        WebHelper.OpenInAppBrowser(act, "web/city/index.html", 1);
        GameHost.idle();
        SmartWebView full = view("m_fullWebView");
        SmartWebView city = view("m_mainCityWebView");
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(NEWS, shadowOf(full).getLastLoadedUrl());
        assertEquals("file:///android_asset/web/city/index.html", shadowOf(city).getLastLoadedUrl());
        assertTrue(act.IsWebOpen());

        // hiding id 1 keeps the layout for id 0; opening it again shows it once its page is loaded
        WebHelper.HideInAppBrowser(act, 1);
        GameHost.idle();
        assertEquals(View.INVISIBLE, city.getVisibility());
        assertEquals(View.VISIBLE, layout.getVisibility());
        WebHelper.OpenInAppBrowser(act, "web/city/index.html", 1);
        GameHost.idle();
        // A reopened view stays invisible until its page finishes loading.
        shadowOf(city).getWebViewClient().onPageFinished(city, "file:///android_asset/web/city/index.html");
        assertEquals(View.VISIBLE, city.getVisibility());

        // destroying id 0 leaves id 1 open
        WebHelper.DestroyInAppBrowser(act, 0);
        GameHost.idle();
        // Destroy clears the field, so a later Show on id 0 must build a new view.
        assertNull(view("m_fullWebView"));
        assertTrue(shadowOf(full).wasDestroyCalled());
        assertTrue(act.IsWebOpen());

        // Show on a destroyed id opens it again; close hides everything
        WebHelper.ShowInAppBrowser(act, NEWS, 0);
        GameHost.idle();
        assertNotNull(view("m_fullWebView"));
        assertEquals(NEWS, shadowOf(view("m_fullWebView")).getLastLoadedUrl());
        // Close only hides the layout. The views stay until the id-less destroy removes both.
        WebHelper.CloseInAppBrowser(act);
        GameHost.idle();
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertFalse(act.IsWebOpen());
        WebHelper.DestroyInAppBrowser(act);
        GameHost.idle();
        assertNull(view("m_fullWebView"));
        assertNull(view("m_mainCityWebView"));
    }

    @Test
    public void pageMessagesAndLoadEventsReachUnity() throws Exception {
        WebHelper.OpenInAppBrowser(act, NEWS, 0);
        GameHost.idle();
        SmartWebView full = view("m_fullWebView");
        WebViewClient client = shadowOf(full).getWebViewClient();
        View progress = act.findViewById(R.id.progressBar);

        // The progress bar follows the page's start and finish callbacks.
        client.onPageStarted(full, NEWS, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(full, NEWS);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // Unity -> page
        WebHelper.SendJSMessage(act, "onRank(3)", 0);
        GameHost.idle();
        assertEquals("onRank(3)", shadowOf(full).getLastEvaluatedJavascript());

        // page -> Unity, by the JS object and by a bridge url (which the view must not load)
        fromPage(full, "openShop, [\"gems\"]");
        // true means the view does not load the bridge url. The rest of the url reaches Unity
        // decoded, so %20 arrives as a space.
        assertTrue(client.shouldOverrideUrlLoading(full, "inappbrowserbridge://close%20shop"));

        client.onReceivedError(full, -2, "net::ERR_NAME_NOT_RESOLVED", NEWS);
        GameHost.idle();
        // Order matters: the open's start message comes first, then the two page messages, then
        // the load error with its description.
        assertEquals(Arrays.asList(
                "InAppBrowserBridge.OnBrowserStartedLoading(0," + NEWS + ")",
                "InAppBrowserBridge.OnBrowserJSCallback(0,openShop, [\"gems\"])",
                "InAppBrowserBridge.OnBrowserJSCallback(0,close shop)",
                "InAppBrowserBridge.OnBrowserFinishedLoadingWithError(0," + NEWS + ",net::ERR_NAME_NOT_RESOLVED)"),
                bridgeMessages());
    }

    @Test
    public void linksForOtherAppsWithNoAppInstalled() {
        WebHelper.OpenInAppBrowser(act, NEWS, 0);
        GameHost.idle();
        SmartWebView full = view("m_fullWebView");
        WebViewClient client = shadowOf(full).getWebViewClient();
        // With this set, starting an intent that no installed activity resolves fails, so the
        // client sees no app for the link.
        shadowOf(act.getApplication()).checkActivities(true);

        // no dialer, messaging or mail app: the page stays; no store app: the store's web page
        assertTrue(client.shouldOverrideUrlLoading(full, "tel:+15550100"));
        assertTrue(client.shouldOverrideUrlLoading(full, "sms:+15550100"));
        assertTrue(client.shouldOverrideUrlLoading(full, "mailto:help@pages.example"));
        assertEquals(NEWS, shadowOf(full).getLastLoadedUrl());
        // A market link with no store app becomes the store's web page, keeping the details query.
        assertTrue(client.shouldOverrideUrlLoading(full, "market://details?id=com.example.game"));
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game", shadowOf(full).getLastLoadedUrl());
    }

    /**
     * Keeps only the browser bridge's messages out of everything sent to Unity.
     */
    static List<String> bridgeMessages() {
        List<String> out = new ArrayList<>();
        for (String m : UnityPlayer.sentMessages()) {
            if (m.startsWith("InAppBrowserBridge.")) out.add(m);
        }
        return out;
    }
}
