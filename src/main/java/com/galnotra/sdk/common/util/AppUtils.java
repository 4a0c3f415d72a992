/*
 * Static helpers that read the app's own configuration and environment. Typed string, bool and
 * integer settings come from resources looked up by name at run time, so a missing entry yields
 * the caller's default rather than a compile error. Manifest meta-data, asset files and a
 * properties file are read the same defensive way, returning a default or null on failure. Other
 * helpers report process, thread, build and locale facts, and getRealName picks an event's
 * per-channel name and token out of a JSON config. No state is kept between calls.
 */
package com.galnotra.sdk.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.util.Pair;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * 应用信息与配置：资源配置（res/values/lilith_sdk_meta_info.xml）、manifest meta-data、assets、进程与版本
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    private static final String SDK_VERSION_NAME = "1.0.0";
    private static final int SDK_VERSION_CODE = 1;

    /**
     * Each of the three overloads picks the resource kind from the default's type, so
     * getConfigValue(ctx, key, true) reads a bool resource and returns the boolean default when
     * that resource is absent.
     */
    public static String getConfigValue(Context context, String key, String defaultValue) {
        return getConfigValue(context, key, String.class, defaultValue);
    }

    public static boolean getConfigValue(Context context, String key, boolean defaultValue) {
        return getConfigValue(context, key, Boolean.class, defaultValue);
    }

    public static int getConfigValue(Context context, String key, int defaultValue) {
        return getConfigValue(context, key, Integer.class, defaultValue);
    }

    /**
     * 按名字读应用资源：String 为 string，Boolean 为 bool，Integer 为 integer。没有该资源时返回 defaultValue
     */
    public static <T> T getConfigValue(Context context, String key, Class<T> type, T defaultValue) {
        // Only these three classes map to a resource kind; any other class returns defaultValue
        // without touching resources.
        String resType;
        if (type == String.class) {
            resType = "string";
        } else if (type == Boolean.class) {
            resType = "bool";
        } else if (type == Integer.class) {
            resType = "integer";
        } else {
            return defaultValue;
        }
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the app package has no resource of that name and kind, for
        // example when the app defines no such string.
        int id = resources.getIdentifier(key, resType, context.getPackageName());
        if (id == 0) {
            return defaultValue;
        }
        Object value;
        if (type == String.class) {
            value = resources.getString(id);
        } else if (type == Boolean.class) {
            value = resources.getBoolean(id);
        } else {
            value = resources.getInteger(id);
        }
        return type.cast(value);
    }

    /**
     * 读 manifest application 的 meta-data，没有或类型不符时返回 defaultValue
     */
    public static <T> T getMetaValue(Context context, String key, Class<T> type, T defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data. isInstance(null) is
            // false, so a missing key and a value of another type both fall through to
            // defaultValue.
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            if (type.isInstance(value)) {
                return type.cast(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the package manager cannot find this app's own package; the warning
            // is logged and the default is returned.
            LogUtils.w(TAG, "warning:", e);
        }
        return defaultValue;
    }

    /**
     * 读取 assets 中的文本文件（UTF-8），读不到时为 null
     */
    public static String readStringFromAssets(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            // The stream is copied through a 4096-byte buffer into memory, so the whole file is
            // held at once before it is decoded.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, including a missing file, is logged and yields null rather than an
            // exception.
            LogUtils.w(TAG, "read asset " + fileName + " failed");
            return null;
        } finally {
            // open may have thrown before assignment, hence the null check. Close errors are
            // ignored because the result is already decided.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 渠道号：assets/channel.properties 的 channel_id，没有时为 null
     */
    public static String getChannelID(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open("channel.properties");
            // Properties.load reads the stream as ISO-8859-1 key=value lines; a missing channel_id
            // key returns null through the default argument.
            Properties p = new Properties();
            p.load(is);
            return p.getProperty("channel_id", null);
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String getGameID(Context context) {
        // Returns an empty string, not null, when the game id resource is absent.
        return getConfigValue(context, "lilith_sdk_game_id", "");
    }

    /**
     * 当前进程名：运行中进程里 pid 为本进程的那个，找不到时为 Application.getProcessName()
     */
    public static String getRunningProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null. In that case, or when no entry has this pid, the
        // method falls back to the lookup below.
        List<ActivityManager.RunningAppProcessInfo> processes =
                activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return Application.getProcessName();
    }

    public static boolean isMainThread() {
        // True only when the calling thread is the one the main looper runs on.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 启动 Activity 的信息，没有启动 Activity 时为 null
     */
    public static ActivityInfo getMainActivityInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null when no activity handles the launcher intent;
        // that case and an intent without a component both give null.
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return null;
        }
        try {
            return pm.getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Locale getAppLocale(Context context) {
        // Takes the first, most preferred locale from the current configuration's list.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * 应用的 versionCode，读不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getSDKVersionName(Context context) {
        return SDK_VERSION_NAME;
    }

    public static int getSDKVersionCode(Context context) {
        return SDK_VERSION_CODE;
    }

    /**
     * 事件在某个上报渠道里的名字与 token。reportJson 的格式：
     * {"事件 key": {"渠道类型": {"name": "...", "token": "..."}, ...}, ...}
     * 渠道类型为 ReportCenter 的 reporter 类型（如 "3"、"5"）。缺少的 name/token 为 ""；
     * 事件或渠道没有配置、或 json 无效时返回 null
     */
    public static Pair<String, String> getRealName(String reportJson, String key, int type) {
        try {
            // Example: with {"pay":{"3":{"name":"buy"}}}, key "pay" and type 3 give ("buy", ""),
            // while type 5 gives null. The int type becomes the string key through String.valueOf.
            JSONObject event = new JSONObject(reportJson).optJSONObject(key);
            JSONObject entry = event == null ? null : event.optJSONObject(String.valueOf(type));
            if (entry == null) {
                return null;
            }
            return new Pair<>(entry.optString("name"), entry.optString("token"));
        } catch (Exception e) {
            // Invalid JSON makes the JSONObject constructor throw; the exception is logged and
            // null is returned.
            LogUtils.w(TAG, "warning:", e);
            return null;
        }
    }
}
