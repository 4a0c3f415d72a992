/*
 * Checks three web dialogs shown over the game activity: the confirm dialog a page asks for, the
 * dialog shown when the full-screen view fails to load, and the player card. Each test starts from
 * the same setup, where id 0 has opened the news page and its view has been read from the activity
 * by reflection. The test then acts as the page by calling its JavaScript object through fromPage,
 * and as the engine by calling the view's client callbacks. Results are read from the latest shown
 * dialog and from the Unity messages that UnityPlayer records.
 */
package com.galnotra.development.avatarlibrary;

import static com.galnotra.development.avatarlibrary.WebViewsTest.fromPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.galnotra.development.avatarlibrary.dialog.AvatarDialogHelper;
import com.unity3d.player.UnityPlayer;

import inappbrowser.kokosoft.com.CornersWebView;
import inappbrowser.kokosoft.com.CustomWebDialog;
import inappbrowser.kokosoft.com.SmartWebView;
import inappbrowser.kokosoft.com.WebDialog;
import inappbrowser.kokosoft.com.WebHelper;
import inappbrowser.kokosoft.com.WebStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The page's confirm dialog, the load-error dialog and the player-info card. Pages are played as
 * in WebViewsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDialogsTest {

    static final String NEWS = "https://pages.example/news";
    /**
     * The page's dialog request: the sure and cancel entries name page functions, and an answer is
     * expected to call that name with "()" on the full view, so "sure, [\"buyGems\"]" becomes
     * buyGems().
     */
    static final String BUY = "{\"content\":\"Buy 10 gems?\",\"sure\":\"buyGems\",\"cancel\":\"keepGems\"}";

    AvatarUnityPlayerActivity act;
    SmartWebView full;

    @Before
    public void launch() {
        // GameHost.idle runs the UI work posted by OpenInAppBrowser, so m_fullWebView is set
        // before it is read. Clearing the messages leaves only those sent by the test body.
        act = GameHost.launch().get();
        WebHelper.OpenInAppBrowser(act, NEWS, 0);
        GameHost.idle();
        full = ReflectionHelpers.getField(act, "m_fullWebView");
        UnityPlayer.clearMessages();
    }

    @Test
    public void confirmDialogAnswersThePage() throws Exception {
        fromPage(full, "showDialog, [" + BUY + "]");
        // The dialog is the one the shadow saw shown last, so no other dialog may open between the
        // request and this read.
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SmartWebView page = dialog.getWebView();
        assertEquals("file:///android_asset/web/dialog/dialog.html", shadowOf(page).getLastLoadedUrl());
        // No page runs, so the end of the dialog page's load is played by hand; only then does the
        // dialog pass the request JSON to the page's contentData.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals("contentData(" + BUY + ")", shadowOf(page).getLastEvaluatedJavascript());

        fromPage(page, "sure, [\"buyGems\"]");
        assertEquals("buyGems()", shadowOf(full).getLastEvaluatedJavascript());
        fromPage(page, "cancel, [\"keepGems\"]");
        assertEquals("keepGems()", shadowOf(full).getLastEvaluatedJavascript());
        // Answering sure or cancel only calls back into the full page; the dialog stays open until
        // that page sends closeDialog.
        assertTrue(dialog.isShowing());

        fromPage(full, "closeDialog");
        assertFalse(dialog.isShowing());
        // Closing the dialog also destroys its web view.
        assertTrue(shadowOf(page).wasDestroyCalled());

        // Unity closes an id past the styles: there is no stored dialog, nothing happens
        act.CloseDialogOnUIThread(WebStyle.values().length);
    }

    @Test
    public void loadErrorDialogRetriesOrCloses() throws Exception {
        // A successful load is played first, so the error arrives for a page whose client
        // callbacks have already run.
        shadowOf(full).performSuccessfulPageLoadClientCallbacks();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the description string is what the test expects
        // to see forwarded.
        shadowOf(full).getWebViewClient().onReceivedError(full, -2, "net::ERR_NAME_NOT_RESOLVED", NEWS);
        GameHost.idle();
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The failed full view is hidden while the error dialog shows.
        assertEquals(View.INVISIBLE, full.getVisibility());
        // Cleared so that the start-loading message found below can only come from the retry.
        UnityPlayer.clearMessages();

        // sure: the page is shown and loaded again
        fromPage(dialog.getWebView(), "sure, [\"retry\"]");
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, full.getVisibility());
        assertTrue(UnityPlayer.sentMessages().contains("InAppBrowserBridge.OnBrowserStartedLoading(0," + NEWS + ")"));

        // cancel: the page stays hidden and Unity hears that the error dialog closed
        shadowOf(full).getWebViewClient().onReceivedError(full, -2, "net::ERR_NAME_NOT_RESOLVED", NEWS);
        GameHost.idle();
        dialog = (WebDialog) ShadowDialog.getLatestDialog();
        fromPage(dialog.getWebView(), "cancel, [\"close\"]");
        assertFalse(dialog.isShowing());
        assertEquals(View.INVISIBLE, full.getVisibility());
        // The close is reported with the view id both as the first argument and inside a JSON
        // object under webID.
        assertTrue(UnityPlayer.sentMessages().contains("InAppBrowserBridge.OnBrowserErrorClosed(0,{\"webID\": 0})"));

        // Unity shows the page again later: the failed page is loaded again
        UnityPlayer.clearMessages();
        // Showing id 0 again after a cancelled error makes it visible and starts loading the
        // failed URL again.
        WebHelper.ShowInAppBrowser(act, NEWS, 0);
        GameHost.idle();
        assertEquals(View.VISIBLE, full.getVisibility());
        assertTrue(UnityPlayer.sentMessages().contains("InAppBrowserBridge.OnBrowserStartedLoading(0," + NEWS + ")"));
    }

    @Test
    public void playerCardOpensOnceAndClosesOnCloseUserCard() throws Exception {
        // The card shows asynchronously, so the test idles before reading the latest dialog.
        AvatarDialogHelper.showPlayerDialog(act, "https://pages.example/player/42");
        GameHost.idle();
        CustomWebDialog card = (CustomWebDialog) ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        CornersWebView page = cardPage(card);
        assertEquals("https://pages.example/player/42", shadowOf(page).getLastLoadedUrl());

        AvatarDialogHelper.showPlayerDialog(act, "https://pages.example/player/7");
        GameHost.idle();
        // A second request while the card is showing opens no new dialog.
        assertSame(card, ShadowDialog.getLatestDialog());

        // The card's page closes the card with closeUserCard, which also destroys its web view.
        fromPage(page, "closeUserCard,{}");
        assertFalse(card.isShowing());
        assertTrue(shadowOf(page).wasDestroyCalled());
        AvatarDialogHelper.showPlayerDialog(act, "https://pages.example/player/7");
        GameHost.idle();
        // Once the card is closed, the next request builds a new dialog.
        assertNotSame(card, ShadowDialog.getLatestDialog());
    }

    /**
     * Looks only at the direct children of the card's web_root and returns the first
     * CornersWebView found; if there is none, the calling test fails.
     */
    static CornersWebView cardPage(CustomWebDialog card) {
        ViewGroup root = card.findViewById(R.id.web_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof CornersWebView) return (CornersWebView) root.getChildAt(i);
        }
        throw new AssertionError("no web view in the card");
    }
}
