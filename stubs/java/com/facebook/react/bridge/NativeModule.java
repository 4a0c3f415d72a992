// Stand-in for React Native's NativeModule (com.facebook.react.bridge.NativeModule).
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
