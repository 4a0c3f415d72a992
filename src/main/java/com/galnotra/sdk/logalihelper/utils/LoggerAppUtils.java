/*
 * Static helpers that read app configuration, build timestamps and JSON text, and use private
 * SharedPreferences to decide whether install and Android-ID reports still need sending.
 * isReportNeeded compares the stored version code and channel id with the current ones.
 * writeInstallRecord later stores the current pair on a background thread, so a report is
 * signalled again only after the version or channel changes. hasReportExtraId checks and writes
 * the Android ID in the same call. getChannelID reads the channel.properties asset and feeds both
 * the install check and the install record.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoggerAppUtils {

    /**
     * 是否需要上报install
     */
    private static boolean isInstallReportNeeded = false;

    /**
     * 获取 string 资源中配置的值
     */
    public static final String getStringConfigValue(final Context context, String key, final String defaultValue) {
        // A null context yields an empty string, not defaultValue.
        if (context == null) {
            return "";
        }
        final Resources resource = context.getApplicationContext().getResources();
        // getIdentifier returns 0 when the app package has no string resource with this name,
        // which falls through to defaultValue; a positive id that still fails to load also ends at
        // defaultValue.
        final int rstringId = resource.getIdentifier(key, "string", context.getPackageName());
        if (rstringId > 0) {
            try {
                return resource.getString(rstringId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }
    /**
     * 获取 SDCARD 路径
     *
     * @return String
     */
    public static String getSDCardPath() {
        String SdcardPath;
        // With a held context, the path is the app's own folder under Android/data on external
        // storage. Without one, it falls back to the storage root followed by a separator.
        if (ContextHolder.getInstance().get() != null) {
            Context context = ContextHolder.getInstance().get();
            SdcardPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/lilith_sdk/";
        } else {
            SdcardPath = Environment.getExternalStorageDirectory().getPath() + File.separator;
        }
        return SdcardPath;
    }

    /**
     * 随机大小写字符串
     *
     * @param oldStr
     * @return
     */
    public static String stringRandomCase(String oldStr) {
        // Stays empty unless the whole input is ASCII letters and digits. A null input also ends
        // in the catch below, so the result is again empty.
        String newStr = "";
        try {
            char[] chars = new char[oldStr.length()];
            if (oldStr != null && Pattern.matches("^[a-z0-9A-Z]+$", oldStr)) {
                for (int i = 0; i < oldStr.length(); i++) {
                    chars[i] = oldStr.charAt(i);
                    char ch = oldStr.charAt(i);
                    String c = Character.toString(ch);//转成字符串
                    //是否英文
                    boolean isEnglish = Pattern.matches("^[a-zA-Z]+$", c);

                    if (isEnglish) {
                        // (int)(random*6) is 0 to 5, and % 2 is 0 for 0, 2 and 4. Each letter
                        // therefore flips case with about even chance, while digits are copied
                        // unchanged.
                        int j = (int) (Math.random() * 6) % 2;//随机数是否为偶数
                        if (j == 0) {
                            int ci = ch;
                            // ASCII upper and lower case letters differ by 32, e.g. 'B' (66)
                            // becomes 'b' (98) and 'b' becomes 'B'.
                            if (ci >= 65 && ci <= 90) {//大写转小写
                                ci += 32;
                                chars[i] = (char) ci;
                            } else if (ci >= 97 && ci <= 122) //小写转大写
                            {
                                ci -= 32;
                                chars[i] = (char) ci;
                            }
                        }
                    }
                }
                if (chars.length > 0) {
                    newStr = new String(chars);
                }
            }
        } catch (Exception e) {
        }
        return newStr;
    }

    /**
     * 填充键值对
     *
     * @param data  待填充的 HashMap
     * @param key   待填充的键
     * @param value 待填充的值
     */
    private void putInfoToMap(Map<String, String> data, String key, String value) {
        // A null map, empty key or empty value is skipped, so this helper never adds blank
        // entries.
        if (data == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        data.put(key, value);
    }

    /**
     * Returns true when this version code was never recorded or differs from the recorded one;
     * otherwise it returns true only if the channel id changed. E.g. stored 12/A against current
     * 12/B gives true, and 12/A against 12/A gives false. The answer is also kept in
     * isInstallReportNeeded; a null context stores false, and an exception returns false without
     * updating the field.
     */
    public static boolean isReportNeeded(final Context pContext) {
        if (pContext == null) {
            isInstallReportNeeded = false;
            return false;
        }
        try {
            // Same preferences name and keys as writeInstallRecord, so the two must change
            // together.
            final SharedPreferences mSharedPreferences = pContext.getSharedPreferences(String.format(Locale.US, "%s.lilith.loggerali.install", pContext.getPackageName()), Context.MODE_PRIVATE);

            if (mSharedPreferences.contains("lilith_loggerali_version_code") &&
                    mSharedPreferences.getInt("lilith_loggerali_version_code", 0) == Info.getVersionCode(pContext)) {

                final String mChannelID = mSharedPreferences.getString("lilith_loggerali_channel_id", null);

                final String currentChannelID = getChannelID(pContext);

                // A blank stored channel counts as unchanged only if the current channel is blank
                // too, matching writeInstallRecord, which never stores an empty channel.
                if (TextUtils.isEmpty(mChannelID)) {
                    isInstallReportNeeded = !TextUtils.isEmpty(currentChannelID);
                    return isInstallReportNeeded;
                } else {
                    isInstallReportNeeded = !mChannelID.equals(currentChannelID);
                    return isInstallReportNeeded;
                }

            } else {
                isInstallReportNeeded = true;
                return true;
            }
        } catch (Exception e) {
            Log.e("install", " === isReportNeeded e ===" + e.toString());
        }

        return false;
    }

    /**
     * 写安装的版本号
     */
    public static void writeInstallRecord(final Context context) {
        if (context == null) {
            return;
        }
        // The commit runs on a new thread, keeping the disk write off the caller's thread. A call
        // to isReportNeeded made right after may still see the old record.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String appExtraSPName = String.format(Locale.US, "%s.lilith.loggerali.install", context.getPackageName());
                SharedPreferences.Editor mEditor = context.getSharedPreferences(appExtraSPName, Context.MODE_PRIVATE)
                        .edit();

                mEditor.putInt("lilith_loggerali_version_code", Info.getVersionCode(context));

                final String pChannelId = getChannelID(context);

                // An empty current channel leaves any previously stored channel in place rather
                // than clearing it.
                if (!TextUtils.isEmpty(pChannelId)) {
                    mEditor.putString("lilith_loggerali_channel_id", pChannelId);
                }

                mEditor.commit();
            }
        }).start();
    }

    /**
     * 获取渠道号
     *
     * @param mContext
     * @return
     */
    public static final String getChannelID(final Context mContext) {
        String channelId = null;
        if (mContext == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = mContext.getAssets().open("channel.properties");
            if (is != null) {
                Properties p = new Properties();
                p.load(is);
                channelId = p.getProperty("channel_id", null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An absent or unreadable asset gives an empty string, whereas a file without
            // channel_id gives null, so callers see null, empty or the value.
            return "";
        } finally {
            // Closing in finally releases the stream on both the success and the failure path.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channelId;
    }

    /**
     * 获取当前 UTC 时间字符串
     *
     * @return
     */
    public static String getUTCTimeStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer UTCTimeBuffer = new StringBuffer();
        //1、取得本地时间：
        Calendar cal = Calendar.getInstance();
        //2、取得时间偏移量：
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        //3、取得夏令时差：
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        //4、从本地时间里扣除这些差量，即可以取得UTC时间：
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));

        // Each field is read after the offsets were subtracted; MONTH is zero-based, hence the +1.
        // Every field is zero-padded to two digits, e.g. local 10:05:03 at UTC+8 with no DST gives
        // 02:05:03.
        int currentYear = cal.get(Calendar.YEAR);
        String currentMonth = String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1);
        String currentDay = String.format(Locale.US, "%02d", cal.get(Calendar.DAY_OF_MONTH));
        String currentHour = String.format(Locale.US, "%02d", cal.get(Calendar.HOUR_OF_DAY));
        String currentMinute = String.format(Locale.US, "%02d", cal.get(Calendar.MINUTE));
        String currentSecond = String.format(Locale.US, "%02d", cal.get(Calendar.SECOND));
        UTCTimeBuffer.append(currentYear).append("-").append(currentMonth).append("-")
                .append(currentDay).append(" ").append(currentHour).append(":")
                .append(currentMinute).append(":").append(currentSecond);
        try {
            // The parse only checks the assembled text against the pattern. Its Date is discarded,
            // and a failure returns an empty string.
            formatter.parse(UTCTimeBuffer.toString());
            return UTCTimeBuffer.toString();
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @param utcTime
     * @return 距离该UTC时间的剩余分钟数（提前3分钟），无法解析时为50
     */
    public static long minutesUntilRefresh(String utcTime) {
        // Only text containing T or Z is parsed, in the shape yyyy-MM-ddTHH:mm:ssZ; anything else,
        // and any parse failure, gives the fixed fallback of 50.
        if (utcTime.contains("T") || utcTime.contains("Z")) {
            try {
                // Turning T into a space and dropping Z makes the text fit the space-separated
                // pattern below.
                utcTime = utcTime.replace("T", " ");
                utcTime = utcTime.replace("Z", "");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = formatter.parse(utcTime);
                SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                localFormatter.setTimeZone(TimeZone.getDefault());
                Date localDate = localFormatter.parse(localFormatter.format(date.getTime()));
                // Integer division truncates toward zero before 3 is subtracted, e.g. a target
                // 60.5 minutes ahead gives 60 - 3 = 57. A past target gives a negative count.
                long time = localDate.getTime();
                //减去3分钟，提前更新
                return ((time - System.currentTimeMillis()) / 1000 / 60 - 3);
            } catch (Exception e) {
                e.printStackTrace();
                return 50;
            }
        }
        return 50;
    }

    /**
     * HashMap转json
     *
     * @param hashMap
     * @return
     */
    public static String hashMapToJson(HashMap<String, String> hashMap) {
        // JSONObject.quote escapes quotes and control characters in keys and values; a null value
        // becomes the quoted text null through String.valueOf.
        String string = "{";
        try {
            for (Map.Entry<String, String> item : hashMap.entrySet()) {
                string += JSONObject.quote(item.getKey()) + ":";
                string += JSONObject.quote(String.valueOf(item.getValue())) + ",";
            }
            // Drops the trailing comma. For an empty or null map, substring or entrySet throws,
            // the catch keeps "{", and the result is {}.
            string = string.substring(0, string.lastIndexOf(","));
        } catch (Exception e) {

        }
        string += "}";

        return string;
    }

    /**
     * Returns true and stores the current Android ID when none was stored, or when the stored one
     * is empty or differs. Returns false when it matches, on a null context or on any exception.
     * Since the write happens here, a second call with an unchanged ID returns false.
     */
    public static boolean hasReportExtraId(Context context) {
        if (context == null) {
            return false;
        }
        try {
            String appExtraSPName = String.format(Locale.US, "%s.lilith.alilogger.extra", context.getPackageName());
            SharedPreferences mSharedPreferences = context.getSharedPreferences(appExtraSPName, Context.MODE_PRIVATE);
            //先找
            if (mSharedPreferences.contains("llhsls_android_id")) {
                final String localAndroidId = mSharedPreferences.getString("llhsls_android_id", "");
                if (!TextUtils.isEmpty(localAndroidId) && localAndroidId.equals(Info.getAndroidId(context))) {
                    return false;
                }
                mSharedPreferences.edit().putString("llhsls_android_id", Info.getAndroidId(context)).commit();

                return true;
            } else {
                //没找到，需上报
                mSharedPreferences.edit().putString("llhsls_android_id", Info.getAndroidId(context)).commit();
                return true;
            }
        } catch (Exception e) {
            Log.e("hasReportExtraId", "hasReportExtraId e" + e.toString());
            return false;
        }
    }

    /**
     * 是否在主线程
     *
     * @return
     */
    public static boolean isMainThread() {
        // Compares the thread running this call with the main looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }




}
