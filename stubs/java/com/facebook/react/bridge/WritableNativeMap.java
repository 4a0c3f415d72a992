// Stand-in for React Native's native-backed map (com.facebook.react.bridge.WritableNativeMap): an
// insertion-ordered Java map. Reading a key that is not there throws, as the bridge does.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    private Object value(String name) {
        if (!values.containsKey(name)) {
            // React Native throws its own NoSuchKeyException here, and
            // UnexpectedNativeTypeException where this stub's getters throw ClassCastException.
            throw new IllegalArgumentException("no such key: " + name);
        }
        return values.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        // A key that is not there reads as null here; React Native's map throws NoSuchKeyException
        // for it.
        return values.get(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return BridgeValues.as(value(name), Boolean.class, name);
    }

    @Override
    public double getDouble(String name) {
        return BridgeValues.as(value(name), Number.class, name).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return BridgeValues.as(value(name), Number.class, name).intValue();
    }

    @Override
    public String getString(String name) {
        return BridgeValues.as(value(name), String.class, name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return BridgeValues.as(value(name), ReadableArray.class, name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return BridgeValues.as(value(name), ReadableMap.class, name);
    }

    @Override
    public ReadableType getType(String name) {
        return BridgeValues.typeOf(value(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    /**
     * Any ReadableMap is stored by reference; React Native's map accepts only its own native maps.
     */
    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    /** Copies the source's entries (nested maps and arrays by reference), replacing equal keys. */
    @Override
    public void merge(ReadableMap source) {
        ReadableMapKeySetIterator it = source.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            values.put(key, BridgeValues.get(source, key));
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
