// Stand-in for React Native's read side of a bridge array (com.facebook.react.bridge.ReadableArray).
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    boolean isNull(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ReadableType getType(int index);
}
