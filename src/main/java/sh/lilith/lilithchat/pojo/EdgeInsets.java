package sh.lilith.lilithchat.pojo;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;

import sh.lilith.lilithchat.react.BridgeSerializable;
import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;

import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getInt;

/**
 * The stretch insets of a chat bubble image, in pixels.
 */
public class EdgeInsets implements BridgeSerializable {
    /**
     * All four are pixels and stay 0 after the no-argument constructor or a missing key.
     */
    public int top;
    public int left;
    public int bottom;
    public int right;

    public EdgeInsets() {
    }

    public EdgeInsets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * A null map or a missing key gives 0.
     */
    public void fromReadableMap(ReadableMap map) {
        top = getInt(map, "top");
        left = getInt(map, "left");
        bottom = getInt(map, "bottom");
        right = getInt(map, "right");
    }

    @Override
    public WritableMap toWritableMap() {
        // No map can be made yet, so nothing is filled and the result is null; callers must check
        // for it.
        WritableMap body = ReactBridgeUtil.createMapIfReady();
        if (body == null) {
            return null;
        }
        body.putInt("top", top);
        body.putInt("left", left);
        body.putInt("bottom", bottom);
        body.putInt("right", right);
        return body;
    }

    /**
     * The stored form: [top, left, bottom, right], as BubbleConfigs.parseBubble reads it.
     */
    public JSONArray toJson() {
        // Insets (4, 8, 2, 6) are stored as [4,8,2,6]; a reader must keep this index order.
        return new JSONArray().put(top).put(left).put(bottom).put(right);
    }
}
