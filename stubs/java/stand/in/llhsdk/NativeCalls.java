package stand.in.llhsdk;

/**
 * Stand-in side of the game's native library "llhsdk" (stubs/native/llhsdk.c): what the stand-in
 * got from JniBridge's native callbacks, one "llhsdk: method name=value ..." line per call.
 */
public final class NativeCalls {

    static {
        System.loadLibrary("llhsdk");
    }

    private NativeCalls() {
    }

    public static native String calls();
}
