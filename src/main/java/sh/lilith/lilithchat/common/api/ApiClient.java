package sh.lilith.lilithchat.common.api;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.lib.log.Logger;
import sh.lilith.lilithchat.lib.model.net.ApiResponse;
import sh.lilith.lilithchat.lib.net.HttpClientProvider;
import sh.lilith.lilithchat.sdk.SDKSettings;

/**
 * Calls the chat's API server: the biz host of the chat environment (SDKSettings.getHost(), with
 * scheme and port) followed by the path, with a JSON body; it answers {"code", "message", "data"}.
 */
public class ApiClient {

    /**
     * OkHttp encodes the string body in the charset of this media type, UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Waits for the answer, so it is called off the main thread. Null when the environment has no
     * API host yet, the request fails, or the answer is not JSON.
     */
    public static ApiResponse post(String path, String jsonBody) {
        String host = SDKSettings.getInstance().getHost();
        if (host == null) {
            Logger.error("no chat API host for " + path);
            return null;
        }
        // host and path are joined as they are, so exactly one of them must supply the slash
        // between them.
        Request request = new Request.Builder().url(host + path).post(RequestBody.create(JSON, jsonBody)).build();
        // try-with-resources closes the response on every return, including the early ones.
        try (Response response = HttpClientProvider.get().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Logger.error(path + " failed: HTTP " + response.code());
                return null;
            }
            // string() reads the whole body. A body that is not JSON throws JSONException and
            // gives null.
            JSONObject json = new JSONObject(response.body().string());
            ApiResponse result = new ApiResponse();
            // A missing "code" becomes -1. "data" is null when absent or not an object.
            result.code = json.optInt("code", -1);
            result.data = json.optJSONObject("data");
            return result;
        } catch (IOException | JSONException e) {
            Logger.error(path + " failed: " + e);
            return null;
        }
    }
}
