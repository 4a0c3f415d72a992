// Part of the React Native stand-in: the value rules shared by its bridge map and array. The real
// ones live in native code; here a value is a Java null, Boolean, Number, String, ReadableMap or
// ReadableArray. Numbers keep their Java type; getInt and getDouble convert as the bridge does.
package com.facebook.react.bridge;

final class BridgeValues {

    private BridgeValues() {
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        }
        return ReadableType.Array;
    }

    static Object get(ReadableMap map, String key) {
        switch (map.getType(key)) {
            case Boolean:
                return map.getBoolean(key);
            case Number:
                return map.getDouble(key);
            case String:
                return map.getString(key);
            case Map:
                return map.getMap(key);
            case Array:
                return map.getArray(key);
            default:
                return null;
        }
    }

    static <T> T as(Object value, Class<T> type, Object key) {
        if (value != null && !type.isInstance(value)) {
            throw new ClassCastException("value for " + key + " is " + typeOf(value) + ", not " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
