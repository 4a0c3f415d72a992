// Stand-in for the game's native side of the SDK bridge (library "llhsdk", stubs/native/llhsdk.c):
// what its callbacks from JniBridge got, one "llhsdk: method name=value ..." line per call, in order.
package llhsdk;

import java.util.Arrays;
import java.util.List;

public final class NativeCalls {

    static {
        System.loadLibrary("llhsdk");
    }

    private NativeCalls() {
    }

    public static List<String> lines() {
        return Arrays.asList(received());
    }

    private static native String[] received();
}
