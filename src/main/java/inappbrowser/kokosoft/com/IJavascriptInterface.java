package inappbrowser.kokosoft.com;

import android.webkit.JavascriptInterface;

/**
 * Implementations are exposed to page JavaScript, so every callable method needs the
 * JavascriptInterface annotation.
 */
public interface IJavascriptInterface {
    /**
     * Called from page JavaScript with a message from the page.
     * @param param the message sent by the page
     */
    @JavascriptInterface
    void sendMessageFromJS(String param);
}
