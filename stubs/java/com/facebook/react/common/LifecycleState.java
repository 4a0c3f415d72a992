// Stand-in for React Native's LifecycleState (com.facebook.react.common.LifecycleState): where the
// host activity is, as the instance manager was told.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
