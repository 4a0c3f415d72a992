/*
 * Callbacks an activity implements to control in-app browser windows by web id and to receive page
 * events. DefaultWebViewClient forwards page started, finished and error events to its activity
 * when that activity implements this interface.
 */
package inappbrowser.kokosoft.com;

import android.webkit.WebView;

public interface IWebAdapter {
    void HideBrowser( int webID );
    void CloseBrowser( int webID );
    void DestroyInAppBrowser(  );
    void DestroyInAppBrowser( int webID );

    void ShowInAppBrowser( String url, int webID );
    void OpenInAppBrowser( String url, int webID );

    void ShowDialogOnUIThread( String url, int webID );
    void CloseDialogOnUIThread( int webID );

    void HideInAppBrowser(  );
    void CloseInAppBrowser(  );

    void SendJSMessage( String jscode, int webID );

    void onPageStarted(WebView view, String url);
    void onPageFinished(WebView view, String url);
    /**
     * Unlike the two callbacks above, this one also receives the web id of the client that
     * reported the error.
     */
    void OnReceivedError(WebView view, int errorCode, String description, String failingUrl, int webID);

    boolean IsInAppBrowserOpened(  );
    void setHalfLayout( int webID );
    void setFullscreenLayout(int webID );
    void ExpandFloatWeb(  );
    void CollapseFloatWeb(  );
    void letsPlay();
}
