/*
 * Shows a web page inside a cancelable, rounded-corner dialog that is built on the UI thread, and
 * lets the page close it through a JavaScript bridge. A static weak reference tracks the live
 * dialog, and while it exists further show requests are ignored. The page calls sendMessageFromJS,
 * and a "closeUserCard" message cancels the dialog. The cancel listener dismisses the dialog, and
 * the dismiss listener clears the reference so the next call builds a fresh one.
 */
package com.galnotra.development.avatarlibrary.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.galnotra.development.avatarlibrary.R;

import inappbrowser.kokosoft.com.CornersWebView;
import inappbrowser.kokosoft.com.CustomWebDialog;
import inappbrowser.kokosoft.com.IJavascriptInterface;

import java.lang.ref.WeakReference;

public class AvatarDialogHelper {
    /**
     * A weak reference, so the static field does not by itself keep the dialog or its activity
     * alive.
     */
    static WeakReference<CustomWebDialog> playerDialog;

    static public void showPlayerDialog(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a dialog is still alive, the call does nothing, and the new url is not loaded
                // into the existing dialog.
                if(playerDialog == null || playerDialog.get() == null) {
                    CustomWebDialog dialog = new CustomWebDialog(activity, R.style.customWebDialog);
                    dialog.setContentView(R.layout.player_info_dialog);
                    playerDialog = new WeakReference<>(dialog);

                    // init the web view
                    dialog.initWebView(activity, activity.getResources().getDimensionPixelSize(R.dimen.corner_radius),
                            CornersWebView.CORNER_FLAG_ALL, new CustomWebDialog.LocalWebViewClient(dialog),
                            new PlayerInfoDialogWebJavascript(dialog),R.id.web_root);

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                    dialog.loadUrl(url);

                    // Canceling dismisses the dialog, and dismissing clears playerDialog. Both a
                    // touch outside and a page message therefore end with the slot empty.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playerDialog= null;
                        }
                    });
                }
            }
        });
    }

    public static class PlayerInfoDialogWebJavascript implements IJavascriptInterface {

        WeakReference<CustomWebDialog> dialog;
        public PlayerInfoDialogWebJavascript(CustomWebDialog dialog) {
            this.dialog = new WeakReference<>(dialog);
        }

        @Override
        @JavascriptInterface
        public void sendMessageFromJS(final String json) {
            Log.d("PlayerDialog", json);
            // The text before the first comma is the message name. For example, "closeUserCard,{}"
            // gives the name "closeUserCard". A message with no comma, or with any other name, is
            // only logged.
            int commaPos = json.indexOf(',');
            if(commaPos != -1) {
                String name = json.substring(0, commaPos);
                if("closeUserCard".equals(name)) {
                    if(dialog.get() != null) {
                        dialog.get().cancel();
                    }
                }
            }

        }
    }
}
