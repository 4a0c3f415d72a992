/*
 * Stores serializable objects in a private SharedPreferences file as uppercase hex text and reads
 * them back. saveObject serializes with ObjectOutputStream and encodes with bytesToHexString.
 * readObject decodes with StringToBytes before deserializing, so the two hex helpers must stay
 * inverses. LoggerExtendParmsEncode also uses bytesToHexString for its MD5 text.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ObjectSaveUtil {

    /**
     * 保存到文件的文件名
     */
    public static final String FILENAME = "login_data_save";

    /**
     * 登录结果保存用的key
     */
    public static final String USERKEY = "loginResult";
    public static final String USERDETAILKEY = "loginResult_detail";

    /**
     * The object must be serializable. An IOException while writing, such as
     * NotSerializableException, is logged and nothing is stored. commit writes synchronously on
     * the calling thread.
     */
    public static void saveObject(Context mContext, String key, Object object) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(
                    FILENAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = sp.edit();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(object);
            // readObject decodes the hex with StringToBytes.
            String hexString = bytesToHexString(bos.toByteArray());
            mEditor.putString(key, hexString);
            mEditor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("", "保存obj失败");
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, masked with 0xFF so negative bytes map to 80-FF,
     * e.g. 0x0A gives 0A and -1 gives FF. Null gives null, and an empty array gives an empty
     * string.
     */
    public static String bytesToHexString(byte[] bArray) {
        if (bArray == null) {
            return null;
        }
        if (bArray.length == 0) {
            return "";
        }
        // The capacity is only a starting size; the text grows to twice the byte count.
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Returns null when the key is absent or stored empty, and on an I/O or class-lookup failure
     * while deserializing. The caller casts the result back to the type that was saved.
     */
    public static Object readObject(Context mContext, String key) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(
                    FILENAME, Context.MODE_PRIVATE);
            if (sp.contains(key)) {
                String string = sp.getString(key, "");

                if (TextUtils.isEmpty(string)) {
                    return null;
                } else {
                    //将16进制的string 转成  byte[]
                    byte[] stringToBytes = StringToBytes(string);
                    ByteArrayInputStream bis = new ByteArrayInputStream(stringToBytes);
                    ObjectInputStream ois = new ObjectInputStream(bis);

                    //返回生成的对象
                    return ois.readObject();
                }
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uppercases and trims, then turns each hex pair into one byte, e.g. 0a becomes 10. An odd
     * length or any non-hex character gives null.
     */
    public static byte[] StringToBytes(String bytesStr) {
        String string = bytesStr.toUpperCase().trim();
        if (string.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[string.length() / 2];
        for (int i = 0; i < string.length(); i++) {
            int temp = 0;
            int temp1 = 0;
            char c = string.charAt(i);
            if (c >= '0' && c <= '9') {
                temp = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                temp = c - 'A' + 10;
            } else {
                return null;
            }
            temp *= 16;
            // This pre-increment plus the loop's own increment moves two characters per pass. That
            // makes i odd at the store and i / 2 the pair index, e.g. i = 3 writes bytes[1].
            c = string.charAt(++i);
            if (c >= '0' && c <= '9') {
                temp1 = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                temp1 = c - 'A' + 10;
            } else {
                return null;
            }
            temp1 += temp;
            bytes[i / 2] = (byte) temp1;
        }
        return bytes;
    }

}
