package sh.lilith.lilithchat.lib.cache;

import org.json.JSONObject;

/**
 * What a NetworkLoader got: code 0 with the data to cache, or the server's error code and message.
 */
public class LoadResult {
    public int code;
    /**
     * Only meaningful when code is 0; message goes with the other codes.
     */
    public JSONObject data;
    public String message;
}
