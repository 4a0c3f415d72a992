/*
 * Routes page navigation and page events for an in-app web view. shouldOverrideUrlLoading sends
 * phone, messaging and mail links to other apps. It resolves intent links to a matching browsable
 * app or to their fallback URL. It opens market links in a store app, or failing that on the web
 * store page. It forwards inappbrowserbridge links to Unity as JS callback events. Every other URL
 * loads in the view. The page lifecycle callbacks log, report to Unity under the web id, and
 * forward to the activity when it implements IWebAdapter.
 */
package inappbrowser.kokosoft.com;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class DefaultWebViewClient extends WebViewClient {

    final String TAG = DefaultWebViewClient.class.getSimpleName();

    /**
     * Held weakly so the client does not keep the activity alive. Each use checks for null.
     */
    WeakReference<Activity> m_activity;
    /**
     * Tags every Unity event this client sends.
     */
    int mWebID;

    public DefaultWebViewClient(Activity activity, int webID)
    {
        m_activity = new WeakReference<>(activity);
        mWebID = webID;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Uri.parse gives no scheme for a string like "page.html". The empty string keeps the
        // equals checks below from throwing.
        if( scheme == null ) scheme = "";
        if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:")
                || url.startsWith("mms:")|| url.startsWith("mmsto:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startOtherApp(intent);
            return true;
        } else {
            if( url.startsWith("intent://") ) {
                try {
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if(intent != null) {
                        // Adding BROWSABLE and clearing the component and selector make the intent
                        // resolve by action and data only, to activities that accept browsable
                        // links. The flag mask drops any URI permission grants the link asked for.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        view.stopLoading();
                        PackageManager packageManager = context.getPackageManager();
                        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT.
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            context.startActivity(intent);
                        } else {
                            // browser_fallback_url is the page the link names for when no app
                            // matches.
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            view.loadUrl(fallbackUrl);
                        }
                        return true;
                    }
                } catch (URISyntaxException e) {
                    Log.e("InAppBrowser", "Can't resolve intent://", e);
                }
            }


            // A parse failure falls through to here. Since "intent" matches none of these schemes,
            // the method returns false and the WebView loads the URL.
            if(scheme.equals("market")){
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // The cast assumes the view was created with an Activity context.
                    Activity host = (Activity) view.getContext();
                    host.startActivity(intent);
                    return true;
                }catch(ActivityNotFoundException anfe){
                    url = "http://play.google.com/store/apps/"+uri.getHost()+"?"+uri.getQuery();
                    view.loadUrl(url);
                    return true;
                }
            }else if( scheme.equals("inappbrowserbridge") ) {
                try{
                    String decodedUrl = URLDecoder.decode(url, "UTF-8");
                    UnityBridge.sendEvent(UnityBridge.EventType.JSCallback, mWebID, decodedUrl.replaceFirst(Pattern.quote("inappbrowserbridge://"), ""));
                }catch(UnsupportedEncodingException uee){
                    uee.printStackTrace();
                }
                return true;
            } else if (url.startsWith("mailto:")) {

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startOtherApp(emailIntent);
                return true;
            }
            // false lets the WebView load the URL itself.
            return false;
        }

    }

    /**
     * Starts the app for a phone, messaging or mail link. The link is dropped when the activity is
     * gone or no app handles it.
     */
    private void startOtherApp(Intent intent) {
        Activity activity = m_activity.get();
        if (activity == null) return;
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // the page stays as it is
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		System.out.println(TAG + " onPageStarted:" + url );
        super.onPageStarted(view, url, favicon);

        // Unity is told about every page start, including redirects, with the URL being loaded.
        UnityBridge.sendEvent(UnityBridge.EventType.StartedLoading, mWebID, url);
        if( m_activity.get() != null && m_activity.get() instanceof IWebAdapter ) {
            ((IWebAdapter)m_activity.get()).onPageStarted(view, url);
        }
    }

    public void onPageFinished(WebView view, String url) {
		System.out.println(TAG + " onPageFinished:" + url);
        super.onPageFinished(view, url);

        if( m_activity.get() != null && m_activity.get() instanceof IWebAdapter ) {
            ((IWebAdapter)m_activity.get()).onPageFinished(view, url);
        }
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		System.out.println(TAG + " Web onReceivedError: O.errorCode:"+errorCode+",des:"+description+",url="+failingUrl );
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Passes whether the failing URL is the view's current page URL, as opposed to some other
        // resource.
        if( view instanceof SmartWebView ) {
            boolean mainUrl = view.getUrl().equals(failingUrl);
            ((SmartWebView)view).onReceivedError(mainUrl);
        }

        // The error is reported to Unity whether or not the view is a SmartWebView.
        UnityBridge.sendLoadingErrorEvent(mWebID, failingUrl, description);
        if( m_activity.get() != null && m_activity.get() instanceof IWebAdapter ) {
            ((IWebAdapter)m_activity.get()).OnReceivedError(view, errorCode, description, failingUrl, mWebID);
        }
    }
}
