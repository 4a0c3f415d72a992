/*
 * Receives the reset-quick-login HTTP result for ResetQuickLoginThread and relays it to the
 * thread's RemoteCallback through the proxy's sendResult.
 */
package com.galnotra.sdk;

import android.os.Bundle;

class ResetQuickLoginCallback implements HttpClient.HttpResultCallback {

    final ResetQuickLoginThread owner;

    ResetQuickLoginCallback(ResetQuickLoginThread resetQuickLoginThread) {
        super();
        this.owner = resetQuickLoginThread;
    }

    @Override
    public void onResponse(int code, String content, Bundle extras) {
        final HttpClient.JsonResponse response = HttpClient.JsonResponse.parse(content);
        // Unparseable content gives -1, and a parsed failure forwards the server's own code and
        // message. Success gives code 0 with "Success".
        if (null == response) {
            owner.owner
                    .sendResult(owner.callback, false, -1, "Err unknown", null);
        } else {
            if (!response.isSuccess()) {
                owner.owner.sendResult(owner.callback, false, response.getCode(), response.getMessage(), null);
                return;
            }

            owner.owner
                    .sendResult(owner.callback, true,
                            0, "Success", null);
        }
    }

    @Override
    public void onError(int statusCode, Exception ex, Bundle extras) {
        owner.owner.sendResult(owner.callback, false, -2,
                "Network err", null);
    }
}
