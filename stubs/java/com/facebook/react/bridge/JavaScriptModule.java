// Stand-in for React Native's JavaScriptModule (com.facebook.react.bridge.JavaScriptModule): the
// interfaces native code calls JS through.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
