// Stand-in for FMOD's Java side (org.fmod.FMOD, fmod.jar): init/close of the audio engine, whose
// native library libfmod is the empty stand-in in stubs/native/fmod.c. No audio is played, so
// both do nothing.
package org.fmod;

import android.content.Context;

public class FMOD {

    public static void init(Context context) {
    }

    public static void close() {
    }
}
