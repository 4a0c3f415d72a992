/*
 * Shows a dialog with a transparent background that fills the window and hosts a rounded-corner
 * web view loading a local dialog page, then acts on the page's sure or cancel clicks. initWebView
 * stores the activity, data, web id and mode, builds the layout and sets the window flags. The
 * page's script calls JavascriptImplement, which hands the message to sendMessageFromJS. That
 * method parses the message on the UI thread and records the click. Depending on mode, it then
 * either sends a callback command through the activity's IWebAdapter or cancels or dismisses the
 * dialog, and dismiss tears down the web view first.
 */
package inappbrowser.kokosoft.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class WebDialog extends Dialog {

    /**
     * kInvokeByWeb sends the clicked callback to the activity's browser and leaves the dialog
     * open, while any other mode closes the dialog here.
     */
    public enum eMode {
        kInvokeByWeb,
        kReceivedError,
    }

    public interface OnSureListener {

        /**
         * <p>
         * Called when the sure button is clicked/tapped
         * </p>
         * <p>
         * If no callback is provided, the dialog is automatically dismissed.
         * @param dialog The dialog associated with this callback
         */
        void onSure(DialogInterface dialog);

    }

    /**
     * Inserted unchanged as the argument of contentData(...), so it must be a valid JavaScript
     * expression such as an object literal.
     */
    protected String mData;
    protected OnSureListener mOnSureListener;
    protected CornersWebView mWebView;
    protected RelativeLayout mWebRoot;
    /**
     * The browser id that callback commands are sent to through IWebAdapter.SendJSMessage; it
     * stays invalid until initWebView runs.
     */
    protected int mWebId = WebHelper.WEB_ID_INVALID;

    protected eMode mMode;
    /**
     * Set by sendMessageFromJS and never cleared in this class, so once true it stays true for the
     * rest of the dialog's life.
     */
    protected boolean mCancelClicked = false;
    protected boolean mSureClicked = false;

    /**
     * Held weakly; after the activity is collected, sendMessageFromJS returns without doing
     * anything.
     */
    WeakReference<Activity> mActivity;

    public WebDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * radius and corner go unchanged to the CornersWebView, and the page is exposed under the same
     * bridge name WebHelper uses.
     */
    public void initWebView(Activity activity, float radius, int corner, String data, int WebID, eMode mode) {

        mActivity = new WeakReference<>(activity);

        mData = data;
        mWebId = WebID;
        mMode = mode;

        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        mWebView = new CornersWebView(getContext(), null, WebID);
        mWebView.setRadius(radius);
        mWebView.setCorner(corner);

        mWebView.setWebViewClient(new DialogWebViewClient());
        WebHelper.initSettings(mWebView);

        // Create an instance of the IJavascriptInterface
        mWebView.addJavascriptInterface(new JavascriptImplement(this), "UnityInAppBrowser");

        String url = "web/dialog/dialog.html";
        mWebView.startLoadingContent(url);

        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);

            int width = 0;
            int height = 0;

            // Portrait 1080x2340 gives 907x468 (84% by 20%), and landscape 2340x1080 gives
            // 1170x432 (50% by 40%); a square screen takes the landscape branch.
            if (point.x < point.y) {
                width = (int) (point.x * 0.84); // 84% of the screen width
                height = (int) (point.y * 0.2); // 20% of the screen height


            } else {
                width = (int) (point.x * 0.50); // 50% of the screen width
                height = (int) (point.y * 0.4); // 40% of the screen height
            }

            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(width, height);

            webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mWebView.setLayoutParams(webViewParams);

            // Kept hidden until onPageFinished makes it visible, so an unloaded page is never
            // seen.
            mWebView.setVisibility(View.INVISIBLE);
            layout.addView(mWebView);
        }

        mWebRoot = layout;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(layout);
        // The transparent background and full-window size leave only the centered web view visible
        // over the activity.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public SmartWebView getWebView() {
        return mWebView;
    }

    public boolean cancelClicked() {
        return this.mCancelClicked;
    }

    public boolean sureClicked() {
        return this.mSureClicked;
    }

    /**
     * Does nothing if initWebView never ran; otherwise it detaches the web view from its parent
     * before destroying it.
     */
    public void destroy() {
        if (mWebView != null) {
            mWebRoot.removeView(mWebView);
            mWebView.destroy();
        }
    }

    class DialogWebViewClient extends WebViewClient {

        /**
         * After a load error, the user can close the dialog with back or a tap outside.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            WebDialog.this.setCancelable(true);
            WebDialog.this.setCanceledOnTouchOutside(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mWebView.setVisibility(View.VISIBLE);
            if (mData != null) {
                mWebView.executeJSCommand("contentData(" + mData + ")");
            }
        }
    }

    /**
     * Static with a weak reference, so the page's bridge does not keep the dialog alive; WebView
     * calls it on a bridge thread, not the UI thread.
     */
    static class JavascriptImplement implements IJavascriptInterface {

        WeakReference<WebDialog> mWebDialog;

        public JavascriptImplement(WebDialog dialog) {
            mWebDialog = new WeakReference<>(dialog);
        }

        /**
         * Expected messages: sure, ["callback"] or cancel, ["callback"]
         *
         * @param message the message sent by the page
         */
        @Override
        @JavascriptInterface
        public void sendMessageFromJS(String message) {
            if (mWebDialog.get() != null) {
                mWebDialog.get().sendMessageFromJS(message);
            }
        }

    }

    @Override
    public void dismiss() {
        destroy();

        super.dismiss();
    }

    public void setOnSureListener(OnSureListener listener) {
        mOnSureListener = listener;
    }

    /**
     * Example: sure, ["onOk"] skips the 8-character prefix and drops the trailing two characters
     * to give onOk(), and cancel, ["onNo"] skips 10 characters the same way. A message matching
     * neither prefix leaves command null.
     */
    public void sendMessageFromJS(final String message) {

        if (mActivity == null)
            return;
        if (mActivity.get() == null)
            return;

        mActivity.get().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String command = null;

                if (message.startsWith("sure, [\"")) {
                    mSureClicked = true;
                    String func = message.substring("sure, [\"".length(), message.length() - 2);
                    command = func + "()";
                } else if (message.startsWith("cancel, [\"")) {
                    mCancelClicked = true;
                    String func = message.substring("cancel, [\"".length(), message.length() - 2);
                    command = func + "()";
                }

                if (mMode == eMode.kInvokeByWeb) {
                    // If the activity is not an IWebAdapter, or no command was parsed, nothing
                    // happens and the dialog stays open.
                    if (mActivity.get() instanceof IWebAdapter && command != null) {
                        try {
                            IWebAdapter adapter = (IWebAdapter) mActivity.get();
                            adapter.SendJSMessage(command, mWebId);
                        } catch (Exception e) {
                            // Any exception from the adapter is printed and swallowed, so the
                            // dialog stays open.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Cancel wins when both flags have been set by earlier messages; if neither is
                    // set, the dialog just dismisses.
                    if (mCancelClicked) {
                        cancel();
                    } else if (mSureClicked) {
                        // With a listener set, closing the dialog is left to the listener and
                        // dismiss is not called here.
                        if (mOnSureListener != null) {
                            mOnSureListener.onSure(WebDialog.this);
                        } else {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                }
            }
        });

    }

}
