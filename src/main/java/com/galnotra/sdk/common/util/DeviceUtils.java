/*
 * Gathers device facts for the SDK. Most getters delegate to Info, and a few read directly from
 * the framework, Google Play services and /proc. Each getter is independent and keeps no state,
 * and failures become null, an empty string or a fallback value as each method documents.
 */
package com.galnotra.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.galnotra.sdk.logalihelper.utils.Info;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static String getAndroidId(Context context) {
        return Info.getAndroidId(context);
    }

    /**
     * Google 广告 id。先读 SDK 缓存（<包名>.device_info / google_aid_new），没有时向 Google Play
     * 服务查询（阻塞，不能在主线程调用）；Play 服务不可用时为 ""
     */
    public static String getGoogleAdId(Context context) {
        String cached = Info.getGoogleAdId(context);
        // A non-empty cached id is returned without contacting Play services, so the slow query
        // runs only when the cache is empty.
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        try {
            // Any exception from the query is caught, such as Play services being missing or the
            // client failing, and a null id is also mapped to "".
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            LogUtils.w("DeviceUtils", "google ad id unavailable", e);
            return "";
        }
    }

    /**
     * IMEI，没有权限或电话服务时为 null
     */
    public static String getDeviceId(Context context) {
        return Info.getDeviceId(context);
    }

    /**
     * wlan0 的 mac 地址，读不到时为 null
     */
    public static String getMacAddress(Context context) {
        return Info.getMacAddress(context);
    }

    public static String getOSVersion() {
        return Info.getOSVersion();
    }

    public static String getDeviceModel() {
        return Info.getDeviceModel();
    }

    /**
     * 主 ABI
     */
    public static String retrieveDeviceAbi() {
        // SUPPORTED_ABIS lists ABIs in order of preference, so index 0 is the primary one; an
        // empty array gives null.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
    }

    /**
     * 总内存（字节）
     */
    public static String getTotalRAM(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is a long byte count turned into a decimal string, for example 4294967296 for 4
        // GiB.
        return String.valueOf(memoryInfo.totalMem);
    }

    /**
     * 当前网络，没有网络时为 null
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    /**
     * SoC 名称：/proc/cpuinfo 的 Hardware 行，没有时为 Build.HARDWARE
     */
    public static String getCPUHardWareName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    // Returns everything after the first colon, trimmed. In a Hardware line with
                    // no colon, indexOf returns -1, so the whole line is returned trimmed.
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        // Reached when the file cannot be read or has no Hardware line; read errors are swallowed.
        return Build.HARDWARE;
    }
}
