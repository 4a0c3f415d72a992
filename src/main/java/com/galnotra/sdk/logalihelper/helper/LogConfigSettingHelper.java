/*
 * Fills a log producer config with a topic, common tags and fixed limits for batching, buffering,
 * sending and local persistence. A process-wide singleton holds the map of common parameters. The
 * map is built from ReportSpliceParamUtil on the first commonConfig call and reused after that.
 * The singleton also holds a debug flag that LoggerHttpHelper checks before it prints to the
 * console.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;
import android.os.Environment;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogConfigSettingHelper {

    private static LogConfigSettingHelper logConfigInstance;
    private String androidId;
    /**
     * Filled once from the first context passed to commonConfig; later calls do not rebuild it, so
     * its values stay as first read.
     */
    private Map<String, String> logCommonMap;
    private boolean isDebug = false;
    private static final int OPEN_TAG = 1;
    private static final int CLOSE_TAG = 0;

    public static LogConfigSettingHelper getInstance() {
        if (logConfigInstance == null) {
            synchronized (LogConfigSettingHelper.class) {
                if (logConfigInstance == null) {
                    logConfigInstance = new LogConfigSettingHelper();
                }
            }
        }
        return logConfigInstance;
    }

    /**
     * Changes the given config in place and returns that same object.
     */
    private LogProducerConfig configSetting(LogProducerConfig config,String topic,String filePathName) {
        //日志所在类型，自己使用方便归类
        config.setTopic(topic);
        //公共参数
        try {
            if(null != logCommonMap) {
                Iterator<Map.Entry<String, String>> iterator = logCommonMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // A null value becomes an empty tag. If iteration throws, the tags already
                    // added stay, the exception is swallowed, and the size and persistence
                    // settings below are still applied.
                    config.addTag(entry.getKey().toString(), entry.getValue() == null ? "" : entry.getValue().toString());
                }
            }
        } catch (Exception e) {
        }
        //最大发送log条数
        config.setPacketLogCount(1024);
        //最大发送日志大小
        config.setPacketLogBytes(1024 * 1024);
        //日志发送间隔
        config.setPacketTimeout(3000);
        //缓存的日志大小 64M
        config.setMaxBufferLimit(64 * 1024 * 1024);
        //发送线程数
        config.setSendThreadCount(3);
        //设置本地缓存日志的文件名和位置
        config.setPersistent(CLOSE_TAG);//0是关闭本地缓存日志，1是开启
        // The file sits at the external storage root, named after the argument: "c_cache" gives
        // "<root>/c_cache.dat". Persistence is switched off just above, so the path is only
        // recorded in the config.
        config.setPersistentFilePath(Environment.getExternalStorageDirectory().getPath() + File.separator+ filePathName + ".dat");
        //强制刷新策略
        config.setPersistentForceFlush(0);
        //缓存的文件个数
        config.setPersistentMaxFileCount(10);
        //单个缓存文件大小
        config.setPersistentMaxFileSize(1024 * 1024);
        //同步到本地的日志数据的最大条目
        config.setPersistentMaxLogCount(1024 * 64);
        return config;
    }

    public LogProducerConfig commonConfig(Context mcontext,LogProducerConfig config,String fileName) {
        // The map is built only on the first call; later calls pass a new config through the same
        // stored tags.
        if (null == logCommonMap) {
            logCommonMap = new HashMap<>();
            logCommonMap.putAll(ReportSpliceParamUtil.getInstance().logBaseParam(mcontext));
        }
        // Every config from this entry point gets the topic "common".
        return configSetting(config,"common",fileName);
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }
}
