/*
 * Builds an identity payload from app and device fields. The fields become JSON text, which is
 * then Base64-encoded. An MD5 of that Base64 text joined with the user token is prefixed, after
 * LoggerAppUtils.stringRandomCase has randomized its letter case. getBufferMD5 computes the hash
 * in fixed-size chunks and hex-encodes it through ObjectSaveUtil.bytesToHexString.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.util.Base64;

import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class LoggerExtendParmsEncode {
    /**
     * 分块计算MD5的缓冲区大小（单位：字节）
     */
    private static final long BUFFER_SIZE = 8096;

    /**
     * Result is a case-randomized MD5 hex of (Base64 payload + userToken) followed by that Base64
     * payload; the first 32 characters are the hash. Any failure returns "".
     */
    public static String getDataInfo(Context pContext, String gameId, Integer version, String userToken) {
        String packSendData = "";
        try {
            HashMap<String, Object> mExtendParams = new HashMap<>();
            mExtendParams.put("game_id", gameId);
            mExtendParams.put("version", version);
            mExtendParams.put("package_name", pContext.getPackageName());
            mExtendParams.put("idfa", "");
            mExtendParams.put("android_id", Info.getAndroidId(pContext));//android_id
            mExtendParams.put("google_aid", Info.getGoogleAdId(pContext));//google-aid
            mExtendParams.put("os_type", "android");
            mExtendParams.put("os_version", Info.getOSVersion());
            mExtendParams.put("app_version", Info.getVersionName(pContext) + "");
            mExtendParams.put("device_model", Info.getDeviceModel());
            mExtendParams.put("language", Info.getLocalLanguage(pContext));
            mExtendParams.put("open_id", "");//用户openid
            // JSON key order follows HashMap iteration, but the hash covers the exact Base64 text
            // appended after it, so hash and payload always agree.
            packSendData = hashMapToJson(mExtendParams);
            // NO_WRAP keeps the Base64 on one line, so the hash is followed by one unbroken
            // string.
            String base64Params = Base64.encodeToString(packSendData.getBytes(), Base64.NO_WRAP);
            // Randomizing the case keeps each hex digit's value, so a case-insensitive compare
            // still matches the MD5.
            String randomCaseMd5 = LoggerAppUtils.stringRandomCase(getBufferMD5((base64Params + userToken).getBytes()));
            //随机大小写的MD5 +  平台参数 BASE64 字符串
            packSendData = new StringBuffer().append(randomCaseMd5).append(base64Params).toString();
        } catch (Exception e) {
            // Stack traces print only in debug mode; any failure yields an empty payload.
            if (LogConfigSettingHelper.getInstance().isDebug()) {
                e.printStackTrace();
            }
            packSendData = "";
        }
        return packSendData;
    }

    /**
     * HashMap转json
     *
     * @param hashMap
     * @return
     */
    public static String hashMapToJson(HashMap hashMap) {
        // Integer values are written bare and everything else is quoted without escaping, e.g.
        // version 3 gives "version":3 and a null value gives "null" in quotes.
        String string = "{";
        for (Object o : hashMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            string += "\"" + entry.getKey() + "\":";
            if (entry.getValue() instanceof Integer) {
                string += entry.getValue() + ",";
            } else {
                string += "\"" + entry.getValue() + "\",";
            }
        }
        // Removes the trailing comma. An empty map makes lastIndexOf -1 and substring throw,
        // though getDataInfo's map always has entries.
        string = string.substring(0, string.lastIndexOf(","));
        string += "}";
        return string;
    }

    /**
     * Null or empty input returns null. Otherwise it returns the 32-character uppercase hex MD5,
     * or an empty string if the digest fails.
     */
    private static String getBufferMD5(byte[] buffer) {
        String md5Value = null;
        if (buffer == null || buffer.length <= 0) {
            return md5Value;
        }
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            ByteBuffer byteBuffer = null;
            long currentPos = 0;
            long maxPos = buffer.length;
            long bufferSize = BUFFER_SIZE;
            long totalSize = 0;
            int loopCount = 0;
            while (true) {
                // Each pass starts at loopCount times BUFFER_SIZE, e.g. 20000 bytes are fed as
                // 8096, 8096 and 3808.
                currentPos = loopCount * bufferSize;
                if (currentPos >= maxPos) {
                    break;
                }
                totalSize = Math.min(bufferSize, maxPos - currentPos);
                byteBuffer = ByteBuffer.wrap(buffer, (int) currentPos, (int) totalSize);
                digester.update(byteBuffer);
                loopCount++;
            }
            byte[] bytes = digester.digest();
            md5Value = ObjectSaveUtil.bytesToHexString(bytes);
            return md5Value;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
