package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Result of the consume-points request, sent back through the remote callback the same way as
 * ResetQuickLoginCallback: -1 for an unreadable answer, the server's code and message for a
 * refusal, -2 for a network error, 0 for success.
 */
class ConsumePointsCallback implements HttpClient.HttpResultCallback {

    final ConsumePointsTask owner;

    ConsumePointsCallback(ConsumePointsTask consumePointsTask) {
        this.owner = consumePointsTask;
    }

    @Override
    public void onResponse(int code, String content, Bundle extras) {
        // A null or non-JSON body parses to null and is reported as -1.
        HttpClient.JsonResponse response = HttpClient.JsonResponse.parse(content);
        if (response == null) {
            owner.owner.sendResult(owner.callback, false, -1, "Err unknown", null);
        } else if (!response.isSuccess()) {
            owner.owner.sendResult(owner.callback, false, response.getCode(), response.getMessage(), null);
        } else {
            owner.owner.sendResult(owner.callback, true, 0, "Success", null);
        }
    }

    /**
     * Every failed request ends here as -2, including a non-2xx status. The status and exception
     * are not passed on.
     */
    @Override
    public void onError(int statusCode, Exception ex, Bundle extras) {
        owner.owner.sendResult(owner.callback, false, -2, "Network err", null);
    }
}
