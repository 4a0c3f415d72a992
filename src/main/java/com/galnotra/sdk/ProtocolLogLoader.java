/*
 * Runs as a background thread started with a ProtocolActivity: it reads the agreement text and
 * decodes the logo from the assets, then posts a single runnable to the activity's UI thread. That
 * runnable fills only the views whose asset actually loaded.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.InputStream;

/**
 * Reads the agreement's logo and text from the assets off the main thread, then shows them on the
 * screen. A missing asset leaves what the layout shows.
 */
public final class ProtocolLogLoader extends Thread {
    final ProtocolActivity activity;

    public ProtocolLogLoader(ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The UI runnable sets the text only when this is non-null, so a null result keeps the
        // layout's text.
        final String content = AppUtils.readStringFromAssets(activity, ProtocolActivity.CONTENT_FILE_NAME);
        Bitmap logo = null;
        InputStream is = null;
        try {
            is = activity.getAssets().open(ProtocolActivity.LOGO_FILE_NAME);
            logo = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            LogUtils.w("ProtocolLogLoader", "read asset " + ProtocolActivity.LOGO_FILE_NAME + " failed");
        } finally {
            // The stream is closed whether or not decoding worked, and a failing close is ignored
            // because the bitmap, if any, is already decoded.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        // Copied into a final local because the anonymous Runnable cannot capture logo, which is
        // reassigned inside the try.
        final Bitmap logoBitmap = logo;
        // Views may only be changed on the UI thread, so both results are handed over through
        // runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (content != null) {
                    ProtocolActivity.getContentText(activity).setText(content);
                }
                if (logoBitmap != null) {
                    ProtocolActivity.getLogoView(activity).setImageBitmap(logoBitmap);
                }
            }
        });
    }
}
