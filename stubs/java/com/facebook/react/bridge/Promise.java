// Stand-in for React Native's Promise (com.facebook.react.bridge.Promise): how a native method
// answers a JS await.
package com.facebook.react.bridge;

/**
 * No reject methods, unlike React Native.
 */
public interface Promise {

    void resolve(Object value);
}
