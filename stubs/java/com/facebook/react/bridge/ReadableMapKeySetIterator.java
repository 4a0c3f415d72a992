// Stand-in for React Native's map key iterator (com.facebook.react.bridge.ReadableMapKeySetIterator).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
