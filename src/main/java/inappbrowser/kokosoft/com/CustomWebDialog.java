/*
 * A dialog that hosts a CornersWebView. The first initWebView builds its own RelativeLayout,
 * centres a web view in it sized from the display, and makes the window fullscreen and
 * transparent. The second puts the web view into a view group found by id in the dialog's content,
 * or adds it as extra content if none is found. loadUrl records the URL and starts loading once a
 * web view exists. dismiss removes and destroys the web view before closing. The nested JavaScript
 * interface and web client hold the dialog through weak references.
 */
package inappbrowser.kokosoft.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;

import java.lang.ref.WeakReference;

public class CustomWebDialog extends Dialog {

    /**
     * This is the parent the web view was added to. destroy acts only when it is set.
     */
    protected ViewGroup mWebRoot;
    protected static String TAG = CustomWebDialog.class.getSimpleName();

    protected String mUrl;
    protected CornersWebView mWebView;

    public CustomWebDialog(Context context) {
        super(context);
    }

    public CustomWebDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomWebDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void initWebView(Activity context, float radius, int corner, WebViewClient client, IJavascriptInterface jInterface) {
        RelativeLayout rl = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(lp);

        mWebView = new CornersWebView(context, null, -1);
        mWebView.setRadius(radius);
        // setCorner recomputes the radius array with the radius set just above, so the chosen
        // corners get that radius.
        mWebView.setCorner(corner);
        mWebView.setWebViewClient(client);
        WebHelper.initSettings(this.mWebView);
        // Page scripts reach jInterface through a global object named UnityInAppBrowser.
        mWebView.addJavascriptInterface(jInterface,"UnityInAppBrowser");

        WindowManager wm = (context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize measures the full display, including the system bar areas.
        display.getRealSize(size);
        int width = 0 ;
        int height = 0;

        // portrait gets a taller, wider box than landscape
        if (size.x < size.y)
        {
            width = (int)(size.x * 0.84d);
            height = (int)(size.y * 0.60d);
        } else
        {
            width = size.x/2;
            height = (int)(size.y * 0.4d);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mWebView.setLayoutParams(params);
        mWebView.setVisibility(View.VISIBLE);
        rl.addView(mWebView);
        mWebRoot = rl;
        // Android requires this before setContentView below, or the window feature request throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(rl);
        // The transparent background lets only the centred web view show over the activity.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * The dialog's content must already be set for findViewById to find viewId. This variant sets
     * no window size, background or layout params on the web view.
     */
    public void initWebView(Activity context, float radius, int corner, WebViewClient client, IJavascriptInterface jInterface, @IdRes int viewId) {
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        mWebView = new CornersWebView(context, null, -1);
        mWebView.setRadius(radius);
        mWebView.setCorner(corner);
        mWebView.setWebViewClient(client);
        WebHelper.initSettings(mWebView);
        mWebView.addJavascriptInterface(jInterface,"UnityInAppBrowser");

        View rl = this.findViewById(viewId);
        if (rl != null && rl instanceof ViewGroup)
        {
            ViewGroup parent = (ViewGroup) rl;
            parent.addView(mWebView);
            mWebRoot = parent;
        }
        else
        {
            // Fallback: the web view fills the window as added content, and mWebRoot is left as it
            // was.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addContentView(mWebView, lp);
        }
    }

    public void loadUrl(String url) {
        // If called before initWebView, this only records the URL. This class does not start that
        // load later.
        mUrl = url;
        if (mWebView!=null) {
            mWebView.startLoadingContent(mUrl);
        }
    }

    public void destroy()
    {
        if (mWebView!=null && mWebRoot!=null) {
            mWebRoot.removeView(mWebView);
            mWebView.destroy();

        }
    }

    @Override
    public void dismiss() {
        // The web view is torn down before the dialog window goes away.
        destroy();
        super.dismiss();
    }


    static public class JavascriptImplement implements IJavascriptInterface {

        public JavascriptImplement(CustomWebDialog d)
        {
            dialog = new WeakReference<>(d);
        }
        /**
         * The dialog is held weakly so the page's script bridge does not keep it alive.
         * sendMessageFromJS only logs.
         */
        WeakReference<CustomWebDialog> dialog;
        @Override
        @JavascriptInterface
        public void sendMessageFromJS(String param)
        {
            Log.d(TAG,param);
        }
    }


    public static class LocalWebViewClient extends WebViewClient {

        WeakReference<CustomWebDialog> dialog;

        public LocalWebViewClient(CustomWebDialog d)
        {
            dialog = new WeakReference<>(d);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // After a load error, the user can close the dialog with back or by tapping outside
            // it.
            if (dialog.get()!=null) {
                dialog.get().setCancelable(true);
                dialog.get().setCanceledOnTouchOutside(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.setVisibility(View.VISIBLE);
        }
    }

}
