// Stand-in for ActiveAndroid's logger (com.activeandroid.util.Log; ActiveAndroid is not served by
// a registry): it hands each line to android.util.Log.
package com.activeandroid.util;

public final class Log {

    private Log() {
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }
}
