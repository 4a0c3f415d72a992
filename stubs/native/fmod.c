/*
 * Stand-in for FMOD's native library "fmod" (System.loadLibrary("fmod") in the game's activity).
 * The real library is the audio engine; the Java side calls none of its functions, so this one
 * is empty and only has to load.
 */
