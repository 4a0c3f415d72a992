package sh.lilith.lilithchat.lib.model.net;

import org.json.JSONObject;

/**
 * An answer of the chat's API server: code 0 with its data, or the server's error code.
 */
public class ApiResponse {
    public int code;
    /**
     * Only meaningful when code is 0.
     */
    public JSONObject data;
}
