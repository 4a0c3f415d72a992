// Stand-in for React Native's DeviceEventManagerModule: only its JS module RCTDeviceEventEmitter,
// through which native code sends device events to JS listeners.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
