/*
 * A single bubble image, a URL with optional edge insets, converted to a bridge map under the key
 * edgeInsets and to JSON under edge_insets; BubbleConfigs nests four of these.
 */
package sh.lilith.lilithchat.pojo;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.react.BridgeSerializable;
import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;

import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getMap;
import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getString;

public class BubbleImage implements BridgeSerializable {
    public String url;
    public EdgeInsets edgeInsets;

    /**
     * edgeInsets is always replaced by a new EdgeInsets, even when the map has no edgeInsets
     * entry.
     */
    public void fromReadableMap(ReadableMap body) {
        url = getString(body, "url");

        EdgeInsets model = new EdgeInsets();
        model.fromReadableMap(getMap(body, "edgeInsets"));

        edgeInsets = model;
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap body = ReactBridgeUtil.createMapIfReady();
        if (body == null) {
            return null;
        }
        body.putString("url", url);
        // The key is left out when there are no insets or when their bridge map comes back null.
        if (this.edgeInsets != null && this.edgeInsets.toWritableMap() != null) {
            body.putMap("edgeInsets", this.edgeInsets.toWritableMap());
        }
        return body;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null url is omitted from
            // the JSON.
            result.put("url", this.url);
            if (this.edgeInsets != null) {
                result.put("edge_insets",this.edgeInsets.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
