package sh.lilith.lilithchat.lib.log;

import android.util.Log;

import java.util.Locale;

/**
 * The chat SDK's log, under one tag. Formatted forms take String.format patterns.
 */
public class Logger {

    private static final String TAG = "LilithChat";

    /**
     * Turns on the verbose cache traces that callers guard with it.
     */
    public static boolean DEBUG = false;

    public static void log(String format, Object... args) {
        // Locale.ENGLISH, so numbers are formatted the same whatever the device locale.
        Log.i(TAG, String.format(Locale.ENGLISH, format, args));
    }

    public static void info(String message) {
        // log and info both write at the info level.
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(Locale.ENGLISH, format, args));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
