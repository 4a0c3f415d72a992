/*
 * Carries a guild name between JSON storage, the React Native bridge and Java serialization. The
 * JSONObject constructor and toJson use the same "name" key, as do fromReadableMap and
 * toWritableMap for bridge maps.
 */
package sh.lilith.lilithchat.pojo;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.react.BridgeSerializable;
import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;

/**
 * The guild a user belongs to.
 */
public class GuildInfo implements Serializable, BridgeSerializable {
    public String name;

    public GuildInfo() {
    }

    public GuildInfo(JSONObject json) {
        // optString gives an empty string, not null, when the key is missing.
        name = json.optString("name");
    }

    public void fromReadableMap(ReadableMap map) {
        name = ReactBridgeUtil.getString(map, "name");
    }

    /**
     * The stored form that GuildInfo(JSONObject) reads; "{}" without a name.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
        } catch (JSONException e) {
            // Only logged, so the caller still gets a JSON string.
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap body = ReactBridgeUtil.createMapIfReady();
        // Passes on a null from createMapIfReady instead of building a map.
        if (body == null) {
            return null;
        }
        body.putString("name", name);
        return body;
    }
}
