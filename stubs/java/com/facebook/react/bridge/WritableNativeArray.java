// Stand-in for React Native's native-backed array (com.facebook.react.bridge.WritableNativeArray):
// a Java list with the bridge's reading rules.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {

    private final List<Object> values = new ArrayList<Object>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean isNull(int index) {
        return values.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return BridgeValues.as(values.get(index), Boolean.class, index);
    }

    @Override
    public double getDouble(int index) {
        return BridgeValues.as(values.get(index), Number.class, index).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return BridgeValues.as(values.get(index), Number.class, index).intValue();
    }

    @Override
    public String getString(int index) {
        return BridgeValues.as(values.get(index), String.class, index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return BridgeValues.as(values.get(index), ReadableArray.class, index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return BridgeValues.as(values.get(index), ReadableMap.class, index);
    }

    @Override
    public ReadableType getType(int index) {
        return BridgeValues.typeOf(values.get(index));
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    /**
     * Any ReadableArray here, and any ReadableMap in pushMap, is stored by reference, so later
     * changes to it show through; React Native's array accepts only its own native arrays and
     * maps.
     */
    @Override
    public void pushArray(ReadableArray array) {
        values.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
