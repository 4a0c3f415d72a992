package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK-side request handlers (login 1, bind 2, pay info 40, order 303). sendRequest
 * posts the params to the request's server path on the runtime's executor and hands the answer to
 * handleResponse; notifyResult dispatches a result to the runtime's listeners as a message whose
 * type is the request code.
 */
public abstract class RequestHandler extends WorkerHandler {

    private static final String TAG = "RequestHandler";

    /**
     * Code for an answer that is not the server's JSON envelope, or a request with no path.
     */
    static final int ERR_BAD_RESPONSE = -1;

    /**
     * Code for a request that got no usable HTTP answer.
     */
    static final int ERR_NETWORK = -2;

    /**
     * Server path for each request code; null for a code no server call exists for.
     */
    static String getRequestPath(int reqCode) {
        // A code not listed here gets no server call. sendRequest answers it with
        // ERR_BAD_RESPONSE.
        switch (reqCode) {
            case 1:
                return "/api/sdk/account/login";
            case 2:
                return "/api/sdk/account/bind";
            case 40:
                return "/api/sdk/pay/pay_info";
            case 303:
                return "/api/sdk/pay/order";
            default:
                return null;
        }
    }

    public void sendRequest(final int reqCode, final Map<String, String> params, final Bundle bundle) {
        SdkRuntime.getInstance().getThreadManager().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String path = getRequestPath(reqCode);
                if (path == null) {
                    LogUtils.e(TAG, "no server path for request " + reqCode);
                    // The unknown code still goes through handleResponse, so the caller hears back
                    // even though no request is sent.
                    handleResponse(reqCode, params, bundle, false, ERR_BAD_RESPONSE, null);
                    return;
                }
                // ResponseCallback receives the answer. Host, path and params go to ApiCallback as
                // well.
                SdkRuntime.getInstance().getHttpsEngine().post(path, params,
                        new ApiCallback(new ResponseCallback(reqCode, params, bundle), SdkConstants.Server.getHost(), path, params));
            }
        });
    }

    /**
     * On success allInfo is the envelope's "data"; on a server error it is the whole envelope (so
     * "error", "url" and the like are there) and errCode is the envelope's code.
     */
    protected abstract void handleResponse(int reqCode, Map<String, String> params, Bundle bundle, boolean success, int errCode, JSONObject allInfo);

    /**
     * Dispatches {reqCode, success, args...} to the runtime's listeners.
     */
    protected void notifyResult(int reqCode, boolean success, Object... args) {
        // The message is {success, args...}, and reqCode becomes the dispatch type. For example,
        // notifyResult(40, false, 7) dispatches type 40 with {false, 7}. A null args array gives
        // {success}.
        Object[] msg = new Object[(args == null ? 0 : args.length) + 1];
        msg[0] = success;
        if (args != null) {
            System.arraycopy(args, 0, msg, 1, args.length);
        }
        SdkRuntime.getInstance().dispatchMessage(reqCode, msg);
    }

    private final class ResponseCallback implements HttpClient.HttpResultCallback {
        private final int reqCode;
        private final Map<String, String> params;
        private final Bundle bundle;

        ResponseCallback(int reqCode, Map<String, String> params, Bundle bundle) {
            this.reqCode = reqCode;
            this.params = params;
            this.bundle = bundle;
        }

        @Override
        public void onResponse(int code, String body, Bundle headers) {
            HttpClient.JsonResponse response = HttpClient.JsonResponse.parse(body);
            // The HTTP status code is not checked. A body that parse cannot read as the envelope
            // counts as ERR_BAD_RESPONSE with null info.
            if (response == null) {
                handleResponse(reqCode, params, bundle, false, ERR_BAD_RESPONSE, null);
                return;
            }
            if (response.isSuccess()) {
                // On success errCode is 0 and allInfo holds only the envelope's data.
                handleResponse(reqCode, params, bundle, true, 0, response.getData());
                return;
            }
            JSONObject all = null;
            try {
                // The body is parsed again so that handlers get every field of the envelope, not
                // only the code.
                all = new JSONObject(body);
            } catch (JSONException e) {
                // parse() above already read it as an object
            }
            // all can still be null here. Handlers must accept a null allInfo on any failure.
            handleResponse(reqCode, params, bundle, false, response.getCode(), all);
        }

        @Override
        public void onError(int code, Exception e, Bundle headers) {
            // The HTTP code and the exception are dropped. Handlers see only ERR_NETWORK.
            handleResponse(reqCode, params, bundle, false, ERR_NETWORK, null);
        }
    }
}
