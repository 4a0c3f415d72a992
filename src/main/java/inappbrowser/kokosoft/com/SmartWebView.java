package inappbrowser.kokosoft.com;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView that remembers the page it was asked to load and whether that page failed.
 * <p>
 * Relative urls such as "web/dialog/dialog.html" are loaded from the app's assets
 * (file:///android_asset/...); anything with a scheme is loaded as it is.
 * <p>
 * With loaded checking on, the view makes itself visible once its page has finished without a
 * main-page error (the host calls onPageFinished). With error reload on, reloadError loads the
 * page again if the last load failed; forceReload always does.
 */
public class SmartWebView extends WebView {

    static final String ASSET_ROOT = "file:///android_asset/";

    protected int mWebId;
    protected boolean mLoadedChecking;
    protected boolean mErrorReload;
    protected String mUrl;
    protected boolean mLoadError = false;

    public SmartWebView(Context context, ActivityLauncher launcher, int webId, boolean loadedChecking, boolean errorReload) {
        super(context);
        mWebId = webId;
        mLoadedChecking = loadedChecking;
        mErrorReload = errorReload;
    }

    public void setEnableLoadedChecking(boolean enable) {
        mLoadedChecking = enable;
    }

    public void startLoadingContent(String url) {
        // Uri.parse gives a null scheme for a relative path, which marks it as an asset.
        mUrl = Uri.parse(url).getScheme() == null ? ASSET_ROOT + url : url;
        // A new load clears the old failure, so reloadError and onPageFinished judge this page
        // alone.
        mLoadError = false;
        loadUrl(mUrl);
    }

    /**
     * Reload only if the last load of the page failed.
     */
    public void reloadError() {
        if (mErrorReload && mLoadError) {
            forceReload();
        }
    }

    /**
     * Loads the page again from its url; after a failure getUrl() is the error page, so reload()
     * alone would not do.
     */
    public void forceReload() {
        // Nothing was loaded through startLoadingContent, so fall back to WebView's own reload.
        if (mUrl == null) {
            reload();
            return;
        }
        mLoadError = false;
        loadUrl(mUrl);
    }

    public void onReceivedError(boolean mainUrl) {
        // Only a main-page failure counts. A failed image or script does not stop the page from
        // showing.
        if (mainUrl) {
            mLoadError = true;
        }
    }

    public void onPageFinished() {
        // For a failed page to stay hidden, the host must call onReceivedError before this.
        if (mLoadedChecking && !mLoadError) {
            setVisibility(View.VISIBLE);
        }
    }

    public void executeJSCommand(String js) {
        evaluateJavascript(js, null);
    }
}
