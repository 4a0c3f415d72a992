package inappbrowser.kokosoft.com;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the web views' events to Unity's browser bridge object.
 * <p>
 * Object "InAppBrowserBridge"; method "OnBrowser" + the event name; argument the web id, a comma,
 * then the event's message:
 * <ul>
 * <li>OnBrowserJSCallback "id,message": a page message (or an inappbrowserbridge:// url without
 * its scheme)</li>
 * <li>OnBrowserStartedLoading "id,url"</li>
 * <li>OnBrowserErrorClosed "id,{"webID": id}": the load-error dialog was closed</li>
 * <li>OnBrowserFinishedLoadingWithError "id,url,description"</li>
 * </ul>
 */
public class UnityBridge {

    public enum EventType {
        JSCallback,
        StartedLoading,
        ErrorClosed,
    }

    static final String BRIDGE_OBJECT = "InAppBrowserBridge";

    public static void sendEvent(EventType type, int webId, String msg) {
        // The method name comes from the enum constant, so renaming StartedLoading changes the
        // Unity method "OnBrowserStartedLoading" that is called.
        UnityPlayer.UnitySendMessage(BRIDGE_OBJECT, "OnBrowser" + type.name(), webId + "," + msg);
    }

    public static void sendLoadingErrorEvent(int webId, String failingUrl, String description) {
        // The parts are joined as they are. The first comma always ends the web id.
        UnityPlayer.UnitySendMessage(BRIDGE_OBJECT, "OnBrowserFinishedLoadingWithError", webId + "," + failingUrl + "," + description);
    }
}
