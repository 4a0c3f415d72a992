package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;

/**
 * Holds the context last handed to the logger, for helpers that are called without one.
 */
public class ContextHolder {
    /**
     * volatile lets the double-checked lock in getInstance hand out a fully built instance.
     */
    private static volatile ContextHolder sInstance;
    private Context mContext;

    public static ContextHolder getInstance() {
        if (sInstance == null) {
            synchronized (ContextHolder.class) {
                if (sInstance == null) {
                    sInstance = new ContextHolder();
                }
            }
        }
        return sInstance;
    }

    public void set(Context context) {
        // A later set replaces the held context. get gives null until the first set.
        mContext = context;
    }

    public Context get() {
        return mContext;
    }
}
