/*
 * Static readers of device and app facts used to tag logs. Most return a framework value directly.
 * The rest read text files under /proc and /sys through readFirstLine, which finds the first line
 * with a given prefix. Lookups that can fail because of a missing package, telephony service or
 * permission are caught and turned into 0, "" or null, so callers get a value instead of an
 * exception.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;

/**
 * Device and app facts for the common log tags, read from the Android framework and /proc, /sys.
 */
public class Info {

    public static int getVersionCode(Context context) {
        // Both version getters share getPackageInfo, which turns any lookup failure into null;
        // they then fall back to 0 and "".
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 读取 SDK 已缓存的 google 广告 id（<包名>.device_info / google_aid_new），没有缓存时为 ""
     */
    public static String getGoogleAdId(Context context) {
        // The preferences file name is built from the package name, so each app reads its own
        // cache; nothing in this class writes to it.
        return context.getSharedPreferences(context.getPackageName() + ".device_info", Context.MODE_PRIVATE)
                .getString("google_aid_new", "");
    }

    public static String getLocalLanguage(Context context) {
        // Gives only the ISO language code, for example "en", without the country.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * wlan0 的 mac 地址，读不到时为 null
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            // getByName returns null when no wlan0 interface exists, and getHardwareAddress may
            // also return null; either case gives null.
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // %02x on a byte prints its unsigned two-digit hex form, so bytes 0x0a and -1
                // become "0a:ff" once joined.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The format is width*height in pixels, for example "1080*1920".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getDensityDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * 运营商名称，没有电话服务时为 null
     */
    public static String getDeviceCarrier(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
    }

    /**
     * 电话类型（GSM、CDMA、SIP、NONE），没有电话服务时为 null
     */
    public static String getDeviceType(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return null;
        }
        // PHONE_TYPE_NONE and any code not listed here fall to the default and read as "NONE".
        switch (telephonyManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return "NONE";
        }
    }

    /**
     * IMEI，没有权限或电话服务时为 null
     */
    public static String getDeviceId(Context context) {
        // The try catches a SecurityException from getDeviceId when the permission is missing and
        // returns null instead.
        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            return telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * IMSI，没有权限或电话服务时为 null
     */
    public static String getIMSI(Context context) {
        // Same pattern as getDeviceId: a missing permission or any other failure yields null.
        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            return telephonyManager == null ? null : telephonyManager.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getCPUCoreNumber() {
        // Counts the processors available to the VM at this moment, which can be fewer than the
        // physical cores.
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    /**
     * cpu0 的最高频率（kHz），读不到时为 ""
     */
    public static String getMaxCpuFreq() {
        // A null prefix makes readFirstLine return the file's first line, which holds the
        // frequency as a number.
        String line = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", null);
        return line == null ? "" : line.trim();
    }

    /**
     * /proc/meminfo 的 MemTotal（kB），读不到时为 0
     */
    public static long getTotalMemorySize() {
        String line = readFirstLine("/proc/meminfo", "MemTotal:");
        if (line == null) {
            return 0;
        }
        try {
            // Example: "MemTotal:        3891212 kB" is stripped to "3891212". A line with no
            // digits leaves "", which fails to parse and gives 0.
            return Long.parseLong(line.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getSystemService returns null on devices without telephony, and each caller checks for that.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String readFirstLine(String path, String prefix) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are tested in file order and the first match wins; a null prefix matches
                // any line.
                if (prefix == null || line.startsWith(prefix)) {
                    return line;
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
        // Returns null when the file cannot be opened or read, or when no line matches. Read
        // errors are swallowed, and the reader is still closed.
        return null;
    }
}
