package com.galnotra.sdk.logalihelper.logInterface;

import org.json.JSONObject;

/**
 * Result of one logger HTTP request: the parsed response, or a failure.
 */
public interface HttpCallbackListener {
    /**
     * The jsonObject is the response body, already parsed.
     */
    public void initSuccess(JSONObject jsonObject);
    /**
     * No cause is passed, so failures cannot be told apart.
     */
    public void initFail();
}
