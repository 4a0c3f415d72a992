package sh.lilith.lilithchat.react.bridge;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts bridge maps and arrays to org.json values, nested ones included.
 */
public class ReactJsonConverter {

    public static JSONObject toJsonObject(ReadableMap map) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (map.getType(key)) {
                case Null:
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, map.getBoolean(key));
                    break;
                case Number:
                    object.put(key, map.getDouble(key));
                    break;
                case String:
                    object.put(key, map.getString(key));
                    break;
                case Map:
                    object.put(key, toJsonObject(map.getMap(key)));
                    break;
                case Array:
                    object.put(key, toJsonArray(map.getArray(key)));
                    break;
            }
        }
        return object;
    }

    public static JSONArray toJsonArray(ReadableArray array) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Null:
                    result.put(JSONObject.NULL);
                    break;
                case Boolean:
                    result.put(array.getBoolean(i));
                    break;
                case Number:
                    result.put(array.getDouble(i));
                    break;
                case String:
                    result.put(array.getString(i));
                    break;
                case Map:
                    result.put(toJsonObject(array.getMap(i)));
                    break;
                case Array:
                    result.put(toJsonArray(array.getArray(i)));
                    break;
            }
        }
        return result;
    }
}
