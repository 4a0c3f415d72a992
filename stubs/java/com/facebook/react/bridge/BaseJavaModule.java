// Stand-in for React Native's BaseJavaModule (com.facebook.react.bridge.BaseJavaModule): a native
// module with the constants JS reads from it (none unless overridden).
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {

    public Map<String, Object> getConstants() {
        return null;
    }
}
