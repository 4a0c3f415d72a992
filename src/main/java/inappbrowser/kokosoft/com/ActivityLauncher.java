package inappbrowser.kokosoft.com;

/**
 * Hook through which a host would start activities for a web view. Every caller passes null, so
 * SmartWebView takes it only to keep its constructor's shape and never uses it.
 */
public interface ActivityLauncher {
}
