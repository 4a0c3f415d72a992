/*
 * Converts values between React Native bridge maps and arrays and plain Java values. The getters
 * read a key or index from a ReadableMap or ReadableArray and fall back to a default when the
 * container is null, the key or index is absent, or the entry is JS null. putValue and pushValue
 * dispatch on the runtime type of a Java value, recursing through toWritableMap, toWritableArray,
 * copyMap and copyArray for nested containers. Each new writable container comes from
 * createMapIfReady or createArrayIfReady, so the builders return null while the React Native
 * native library is not loaded.
 */
package sh.lilith.lilithchat.react.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.Map;

import sh.lilith.lilithchat.open.ReactViewManager;
import sh.lilith.lilithchat.react.BridgeSerializable;

public class ReactBridgeUtil {
    /**
     * True only for a non-null map that holds key with a non-null value; the typed getters call it
     * first so they never read a missing or JS-null entry.
     */
    public static boolean hasNonNullKey(ReadableMap map, String key) {
        return map != null && map.hasKey(key) && !map.isNull(key);
    }

    /**
     * Bounds are checked here, so index -1 or index == size() yields false instead of reaching the
     * array.
     */
    public static boolean hasNonNullIndex(ReadableArray array, int index) {
        return array != null && index >= 0 && index < array.size() && !array.isNull(index);
    }

    /**
     * Missing or null entries read as 0, so here they cannot be told apart from a stored 0.
     */
    public static int getInt(ReadableMap map, String key) {
        return getIntOrDefault(map, key, 0);
    }

    public static int getIntOrDefault(ReadableMap map, String key, int defaultValue) {
        if (!hasNonNullKey(map, key)) {
            return defaultValue;
        }
        return map.getInt(key);
    }

    public static long getLong(ReadableMap map, String key) {
        return getLongOrDefault(map, key, 0);
    }

    public static long getLongOrDefault(ReadableMap map, String key, long defaultValue) {
        if (!hasNonNullKey(map, key)) {
            return defaultValue;
        }
        // Read as a double because JS numbers arrive as doubles; the cast truncates toward zero,
        // so 12.9 becomes 12.
        return (long)map.getDouble(key);
    }

    public static boolean getBoolean(ReadableMap map, String key) {
        return getBooleanOrDefault(map, key, false);
    }

    public static boolean getBooleanOrDefault(ReadableMap map, String key, boolean defaultValue) {
        if (!hasNonNullKey(map, key)) {
            return defaultValue;
        }
        return map.getBoolean(key);
    }

    public static double getDouble(ReadableMap map, String key) {
        return getDoubleOrDefault(map, key, 0);
    }

    public static double getDoubleOrDefault(ReadableMap map, String key, double defaultValue) {
        if (!hasNonNullKey(map, key)) {
            return defaultValue;
        }
        return map.getDouble(key);
    }

    public static String getString(ReadableMap map, String key) {
        // Returns null, not an empty string, when the key is absent or holds null.
        return getStringOrDefault(map, key, null);
    }

    public static String getStringOrDefault(ReadableMap map, String key, String defaultValue) {
        if (!hasNonNullKey(map, key)) {
            return defaultValue;
        }
        return map.getString(key);
    }

    public static ReadableMap getMap(ReadableMap map, String key) {
        return getMapOrDefault(map, key, null);
    }

    public static ReadableMap getMapOrDefault(ReadableMap map, String key, ReadableMap defaultValue) {
        if (!hasNonNullKey(map, key)) {
            return defaultValue;
        }
        return map.getMap(key);
    }

    public static int getIntAt(ReadableArray array, int index) {
        return getIntAtOrDefault(array, index, 0);
    }

    public static int getIntAtOrDefault(ReadableArray array, int index, int defaultValue) {
        if (!hasNonNullIndex(array, index)) {
            return defaultValue;
        }
        return array.getInt(index);
    }

    public static long getLongAt(ReadableArray array, int index) {
        return getLongAtOrDefault(array, index, 0);
    }

    public static long getLongAtOrDefault(ReadableArray array, int index, long defaultValue) {
        if (!hasNonNullIndex(array, index)) {
            return defaultValue;
        }
        // Same double read and truncating cast as getLongOrDefault, so 7.8 at the index becomes 7.
        return (long)array.getDouble(index);
    }

    /**
     * Does nothing when map or key is null. Branch order matters: BridgeSerializable is tested
     * first so such objects use their own toWritableMap, and WritableMap and WritableArray come
     * before ReadableMap and ReadableArray so already-writable containers are inserted as they are
     * while read-only ones are deep-copied. A value of any other type writes no key at all.
     */
    public static void putValue(WritableMap map, String key, Object value) {
        if (map == null || key == null) {
            return;
        }
        if (value == null) {
            // A null value still writes the key as JS null, unlike an unsupported type, which
            // writes nothing.
            map.putNull(key);
        } else if (value instanceof BridgeSerializable) {
            BridgeSerializable serializable = (BridgeSerializable) value;
            map.putMap(key, serializable.toWritableMap());
        } else if (value instanceof String) {
            map.putString(key, (String)value);
        } else if (value instanceof Boolean) {
            map.putBoolean(key, (Boolean)value);
        } else if (value instanceof Integer) {
            map.putInt(key, (int)value);
        } else if (value instanceof Long) {
            // Long goes in through putDouble, so precision is lost beyond 2^53, e.g.
            // 9007199254740993 is stored as 9007199254740992.
            map.putDouble(key, (long)value);
        } else if (value instanceof Double) {
            map.putDouble(key, (double)value);
        } else if (value instanceof Float) {
            map.putDouble(key, (float)value);
        } else if (value instanceof WritableMap) {
            map.putMap(key, (WritableMap)value);
        } else if (value instanceof WritableArray) {
            map.putArray(key, (WritableArray)value);
        } else if (value instanceof ReadableMap) {
            map.putMap(key, copyMap((ReadableMap)value));
        } else if (value instanceof ReadableArray) {
            map.putArray(key, copyArray((ReadableArray) value));
        } else if (value instanceof List) {
            map.putArray(key, toWritableArray((List) value));
        } else if (value instanceof Map) {
            map.putMap(key, toWritableMap((Map) value));
        }
    }

    /**
     * Array counterpart of putValue with the same type order; a null array is ignored, a null
     * value pushes JS null, and an unsupported type pushes nothing, so later items sit one index
     * earlier than in the source.
     */
    public static void pushValue(WritableArray array, Object value) {
        if (array == null) {
            return;
        }
        if (value == null) {
            array.pushNull();
        } else if (value instanceof BridgeSerializable) {
            BridgeSerializable serializable = (BridgeSerializable) value;
            array.pushMap(serializable.toWritableMap());
        } else if (value instanceof String) {
            array.pushString((String)value);
        } else if (value instanceof Boolean) {
            array.pushBoolean((boolean)value);
        } else if (value instanceof Integer) {
            array.pushInt((int)value);
        } else if (value instanceof Long) {
            array.pushDouble((long) value);
        } else if (value instanceof Double) {
            array.pushDouble((Double) value);
        } else if (value instanceof Float) {
            array.pushDouble((float) value);
        } else if (value instanceof WritableMap) {
            array.pushMap((WritableMap) value);
        } else if (value instanceof WritableArray) {
            array.pushArray((WritableArray) value);
        } else if (value instanceof ReadableMap) {
            array.pushMap(copyMap((ReadableMap)value));
        } else if (value instanceof ReadableArray) {
            array.pushArray(copyArray((ReadableArray) value));
        } else if (value instanceof List) {
            array.pushArray(toWritableArray((List) value));
        } else if (value instanceof Map) {
            array.pushMap(toWritableMap((Map) value));
        }
    }

    /**
     * Deep-copies readableMap key by key, recursing for nested maps and arrays; readableMap must
     * be non-null because its key iterator is used directly.
     */
    public static WritableMap copyMap(ReadableMap readableMap) {
        WritableMap result = createMapIfReady();
        if (result == null) {
            return null;
        }
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    result.putNull(key);
                    break;
                case Boolean:
                    result.putBoolean(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // whole numbers in the int range are stored as int, others (such as 64-bit
                    // ids) as double
                    double value = readableMap.getDouble(key);
                    // E.g. 42.0 is stored as int 42, while 1.5 and 3000000000.0 stay doubles.
                    if (isInt(value)) {
                        result.putInt(key, (int) value);
                    } else {
                        result.putDouble(key, value);
                    }
                    break;
                case String:
                    result.putString(key, readableMap.getString(key));
                    break;
                case Map:
                    result.putMap(key, copyMap(readableMap.getMap(key)));
                    break;
                case Array:
                    result.putArray(key, copyArray(readableMap.getArray(key)));
                    break;
            }
        }
        return result;
    }

    /**
     * Array version of copyMap that walks indices 0 to size()-1 in order so positions are kept;
     * readableArray must be non-null.
     */
    public static WritableArray copyArray(ReadableArray readableArray) {
        WritableArray result = createArrayIfReady();
        if (result == null) {
            return null;
        }
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    result.pushNull();
                    break;
                case Boolean:
                    result.pushBoolean(readableArray.getBoolean(i));
                    break;
                case Number:
                    // whole numbers in the int range are stored as int, others as double
                    double value = readableArray.getDouble(i);
                    if (isInt(value)) {
                        result.pushInt((int) value);
                    } else {
                        result.pushDouble(value);
                    }
                    break;
                case String:
                    result.pushString(readableArray.getString(i));
                    break;
                case Map:
                    result.pushMap(copyMap(readableArray.getMap(i)));
                    break;
                case Array:
                    result.pushArray(copyArray(readableArray.getArray(i)));
                    break;
            }
        }
        return result;
    }

    /**
     * Returns null for a null list or when the library is not loaded; each element goes through
     * pushValue, so nested lists and maps become nested arrays and maps.
     */
    public static WritableArray toWritableArray(List list) {
        if (list != null) {
            WritableArray array = createArrayIfReady();
            if (array == null) {
                return null;
            }
            for (Object item : list) {
                pushValue(array, item);
            }
            return array;
        }
        return null;
    }

    /**
     * Only String keys are copied and entries with other key types are skipped, so a map keyed
     * only by Integer yields an empty WritableMap.
     */
    public static WritableMap toWritableMap(Map map) {
        if (map != null) {
            WritableMap writableMap = createMapIfReady();
            if (writableMap == null) {
                return null;
            }
            for (Object object : map.entrySet()) {
                Map.Entry entry = (Map.Entry) object;
                Object key = entry.getKey();
                if (key instanceof String) {
                    Object value = entry.getValue();
                    putValue(writableMap, (String) key, value);
                }
            }
            return writableMap;
        }
        return null;
    }

    // returns null while the React Native library is not loaded
    public static WritableArray createArrayIfReady() {
        // Checked on each call; the builders in this class and the bridge modules treat the
        // resulting null as a reason to skip or pass null on.
        if (ReactViewManager.getInstance().isReactSoLoaded) {
            return Arguments.createArray();
        }
        return null;
    }

    // returns null while the React Native library is not loaded
    public static WritableMap createMapIfReady() {
        if (ReactViewManager.getInstance().isReactSoLoaded) {
            return Arguments.createMap();
        }
        return null;
    }

    /** A whole number in the int range. */
    private static boolean isInt(double value) {
        // rint leaves whole numbers unchanged, so 7.0 passes and 7.5 fails; NaN fails because it
        // never equals itself, and infinities pass the rint test but fail the range checks.
        return value == Math.rint(value) && value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE;
    }
}
