/*
 * Thin wrappers over android.util.Log that keep the SDK's log calls in one place; every method
 * writes to logcat only.
 */
package com.galnotra.sdk.common.util;

import android.util.Log;

import org.json.JSONObject;

/**
 * SDK 日志。d/w/e 写到 logcat；re（远程日志事件）与 crash（崩溃日志）也写到 logcat（不上传）。
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * 远程日志事件
     */
    public static void re(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * 带参数的远程日志事件
     */
    public static void re(String tag, String msg, JSONObject params) {
        // params is added by string concatenation, so it prints as its JSON text, or as "null"
        // when absent.
        Log.i(tag, msg + " " + params);
    }

    /**
     * 崩溃日志，timestamp 为发生时间
     */
    public static void crash(long timestamp, String tag, Throwable tr) {
        // The timestamp is printed as a raw long inside the message text, ahead of the stack
        // trace.
        Log.e(tag, "crash at " + timestamp, tr);
    }
}
