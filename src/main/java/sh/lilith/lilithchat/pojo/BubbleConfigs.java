/*
 * Holds a user's four chat bubble images and converts them between bridge maps and JSON; the four
 * are the left and right sides, each in a normal and a pressed state. Bridge maps use camelCase
 * keys such as leftNormal: fromReadableMap reads them and toWritableMap writes them. JSON uses
 * snake_case keys such as left_normal: toJson writes them, and parseBubble reads them back one
 * bubble at a time when UserBasicInfo.parseConfigJson rebuilds its stored string.
 */
package sh.lilith.lilithchat.pojo;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.react.BridgeSerializable;
import sh.lilith.lilithchat.react.bridge.ReactBridgeUtil;

import static sh.lilith.lilithchat.react.bridge.ReactBridgeUtil.getMap;

public class BubbleConfigs implements BridgeSerializable {

    public BubbleImage leftNormal;
    public BubbleImage leftPressed;
    public BubbleImage rightNormal;
    public BubbleImage rightPressed;

    /**
     * A null object yields a null bubble, so an absent JSON key leaves that slot null. The url
     * falls back to an empty string through optString. edge_insets is used only when it has
     * exactly four entries: [4, 8, 4, 8] becomes EdgeInsets(4, 8, 4, 8), while a three-entry array
     * leaves edgeInsets null.
     */
    public static BubbleImage parseBubble(JSONObject json) {
        if (json == null) {
            return null;
        }
        BubbleImage model = new BubbleImage();
        model.url = json.optString("url");
        JSONArray array = json.optJSONArray("edge_insets");
        if (array != null && array.length() == 4) {
            model.edgeInsets = new EdgeInsets(array.optInt(0), array.optInt(1), array.optInt(2), array.optInt(3));
        }
        return model;
    }

    /**
     * All four slots always get a fresh BubbleImage here, even for a missing key, unlike
     * parseBubble, which leaves them null.
     */
    public void fromReadableMap(ReadableMap body) {

        leftNormal = new BubbleImage();
        leftNormal.fromReadableMap(getMap(body, "leftNormal"));

        leftPressed = new BubbleImage();
        leftPressed.fromReadableMap(getMap(body, "leftPressed"));

        rightNormal = new BubbleImage();
        rightNormal.fromReadableMap(getMap(body, "rightNormal"));

        rightPressed = new BubbleImage();
        rightPressed.fromReadableMap(getMap(body, "rightPressed"));
    }

    @Override
    public WritableMap toWritableMap() {
        // Null when the bridge map can't be created yet, so callers get null instead of a partial
        // map.
        WritableMap body = ReactBridgeUtil.createMapIfReady();
        if (body == null) {
            return null;
        }
        // Null slots are left out of the map rather than written as null.
        if (leftNormal != null) {
            body.putMap("leftNormal", leftNormal.toWritableMap());
        }
        if (leftPressed != null) {
            body.putMap("leftPressed", leftPressed.toWritableMap());
        }
        if (rightNormal != null) {
            body.putMap("rightNormal", rightNormal.toWritableMap());
        }
        if (rightPressed != null) {
            body.putMap("rightPressed", rightPressed.toWritableMap());
        }
        return body;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        // A JSONException is printed and the object built so far is returned.
        try {
            if (this.leftNormal != null) {
                result.put("left_normal", this.leftNormal.toJson());
            }
            if (this.leftPressed != null) {
                result.put("left_pressed", this.leftPressed.toJson());
            }
            if (this.rightNormal != null) {
                result.put("right_normal", this.rightNormal.toJson());
            }
            if (this.rightPressed != null) {
                result.put("right_pressed", this.rightPressed.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }



}
