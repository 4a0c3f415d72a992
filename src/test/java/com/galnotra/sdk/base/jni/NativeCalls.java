package com.galnotra.sdk.base.jni;

/**
 * What the game's native library (the llhsdk stand-in, loaded by JniBridge) got from JniBridge:
 * the lines it printed, one per callback, since the last take.
 */
public final class NativeCalls {

    private NativeCalls() {
    }

    public static native String take();
}
