/*
 * Handles the HTTP result of the QR code request. It parses the JSON body, writes the decoded
 * image to a file named after the requested size, and reports through sendQrCodeResult with the
 * file path or as a failure.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The server's QR code (data.qrcode, a base64 PNG) is saved in the app's files and its path sent
 * to the observers as event 25. Any failure sends event 25 unsuccessful, without a path.
 */
class PoolCallback implements HttpClient.HttpResultCallback {

    private static final String TAG = "PoolCallback";

    final SdkRuntime owner;
    final int width;
    final int height;

    PoolCallback(SdkRuntime sdkRuntime, int width, int height) {
        this.owner = sdkRuntime;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onResponse(int code, String body, Bundle headers) {
        // parse may give null for a body that is not the expected JSON; that, like an unsuccessful
        // response, leaves image null.
        HttpClient.JsonResponse response = HttpClient.JsonResponse.parse(body);
        String image = null;
        if (response != null && response.isSuccess() && response.getData() != null) {
            // optString gives an empty string when the key is missing, and the empty check below
            // treats that as a failure.
            image = response.getData().optString("qrcode");
        }
        Context context = this.owner.getContext();
        if (TextUtils.isEmpty(image) || context == null) {
            this.owner.sendQrCodeResult(false, null);
            return;
        }
        // There is one file per size: 300 by 300 gives lilith_qrcode_300_300.png, and a later
        // request of the same size overwrites it.
        File file = new File(context.getFilesDir(), "lilith_qrcode_" + this.width + "_" + this.height + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Base64.decode throws IllegalArgumentException on bad input, which is caught
                // below along with the I/O errors.
                out.write(Base64.decode(image, Base64.DEFAULT));
            } finally {
                out.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.w(TAG, "cannot save qr code", e);
            this.owner.sendQrCodeResult(false, null);
            return;
        }
        // Reached only after the bytes were written and the stream closed without an exception.
        this.owner.sendQrCodeResult(true, file.getAbsolutePath());
    }

    @Override
    public void onError(int code, Exception e, Bundle headers) {
        this.owner.sendQrCodeResult(false, null);
    }
}
