/*
 * Assembles the key-value maps sent with log reports: a base map of device, app and channel
 * fields, plus extra maps from the registered process listener. One lazily created instance holds
 * the Android ID captured by logBaseParam. The listener and a settable channel id are static, so
 * every caller shares them.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.util.Log;

import com.galnotra.sdk.logalihelper.contant.Constants;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 阿里日志上报拼接参数工具类
 */
public class ReportSpliceParamUtil {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ReportSpliceParamUtil sInstance;
    /**
     * Set only by logBaseParam, so getAndroidId returns null until that method has run with a
     * non-null context.
     */
    private String androidId;
    //用户openId
    private String openId = "";
    private static LogAliProcessListener mLogProcessListener;
    /**
     * Static and separate from the channel that logBaseParam reads from channel.properties; only
     * setmChannelId changes it.
     */
    private static String mChannelId = "";

    public static ReportSpliceParamUtil getInstance() {
        // The listener is re-read on every call, before the instance check, so the next
        // getInstance picks up a listener registered later.
        mLogProcessListener = AliLogerLocalParmsCenter.getInstance().getmLogProcessListener();
        if (null == sInstance) {
            synchronized (ReportSpliceParamUtil.class) {
                if (null == sInstance) {
                    sInstance = new ReportSpliceParamUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取基础的HashMap
     * @return
     */
    public Map<String, String> logBaseParam(Context context) {
        Map<String, String> data = new HashMap<>();
        Log.e(" === ","=== spliceLLHReportBaseParam  === ");
        // A null context returns an empty map and leaves androidId unchanged.
        if (context == null) {
            return data;
        }

        data.put("device_brand",Info.getDeviceBrand());//辅助 - 设备品牌
        // Some getters are called twice and their null replaced by an empty string. Others, such
        // as channel_id, are stored as returned, and HashMap accepts null values.
        data.put("device_carrier",Info.getDeviceCarrier(context)==null?"":Info.getDeviceCarrier(context));//辅助 - 设备制造商
        data.put("device_type", Info.getDeviceType(context)==null?"":Info.getDeviceType(context));//辅助 - 设备型号
        data.put("app_version", Info.getVersionName(context) + "");//游戏版本号
        data.put("mac_address", Info.getMacAddress(context));//mac地址
        String deviceId = Info.getDeviceId(context);
        data.put("imei", deviceId==null?"":deviceId);//IMEI
        data.put("imsi", Info.getIMSI(context)==null?"":Info.getIMSI(context));//IMSI 信息
        data.put("game_id", ParametersHelper.getIntstance().getGameId());//游戏的AppID
        data.put("package_name", context.getPackageName());//游戏包名
        data.put("idfa", "");//广告ID (IOS)
        data.put("idfv", "");//广告ID  (IOS)
        data.put("real_idfa", "");//广告ID (IOS)
        data.put("seq_id", "");//唯一ID
        data.put("google_aid", Info.getGoogleAdId(context));//google广告id
        data.put("os_type", "android");//辅助- 操作系统种类
        data.put("os_version", Info.getOSVersion());//辅助- 操作系统版本
        data.put("os_name", "android");//辅助- 操作系统名称
        data.put("device_model", Info.getDeviceModel());//设备机型  辅助
        data.put("language", Info.getLocalLanguage(context));//辅助- 设备语言
        data.put("channel_id", LoggerAppUtils.getChannelID(context));//渠道包 ID
        data.put("logger_sdk_version", Constants.LogConfigConstants.KEY_LOGGER_SDK_VERSION);//日志SDK 版本号

        data.put("device_name",Info.getDeviceName());//辅助 - 设备名称
        // The memory size is stored as text with a kb suffix.
        data.put("device_memory", Info.getTotalMemorySize()+"kb");//辅助 - 设备内存
        data.put("cpu_core_number", Info.getCPUCoreNumber());//辅助 - cpu核数
        data.put("cpu_max_freq", Info.getMaxCpuFreq());//辅助 - cpu频率
        data.put("resolution", Info.getResolution(context));//辅助 - 设备分辨率
        data.put("density_dpi", Info.getDensityDpi(context));//辅助 - dpi

        androidId=Info.getAndroidId(context);

        return data;
    }

    /**
     * 获取上报的数据
     *
     * @return
     */
    private Map<String, String> getExtraLLHReportArguments() {
        Map<String, String> params = new HashMap<>();
        if (mLogProcessListener != null) {
            // Listener values are copied into a new map, so changes to the returned map leave the
            // listener's map alone. A missing listener or a null result gives an empty map.
            Map<String, String> listenerParams = mLogProcessListener.buildingLLHReportArgs();
            if (listenerParams != null) {
                params.putAll(listenerParams);
            }
        }
        return params;
    }

    /**
     * 获取安装的渠道额外参数
     *
     * @return
     */
    public Map<String, String> getExtraInstallArguments() {
        Map<String, String> params = new HashMap<String, String>();
        if (mLogProcessListener != null) {
            // Same copy pattern as getExtraLLHReportArguments, using the listener's install
            // arguments instead.
            Map<String, String> listenerParams = mLogProcessListener.buildingInstallArgs();
            if (listenerParams != null) {
                params.putAll(listenerParams);
            }
        }
        return params;
    }

    public String getAndroidId(){
        return androidId;
    }


     public String getmChannelId() {
        return mChannelId;
    }

    public void setmChannelId(String mChannelId) {
         ReportSpliceParamUtil.mChannelId = mChannelId;
    }








}
