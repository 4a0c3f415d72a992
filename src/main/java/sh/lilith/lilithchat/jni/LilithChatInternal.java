package sh.lilith.lilithchat.jni;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.lib.async.AsyncExecutor;
import sh.lilith.lilithchat.lib.log.Logger;
import sh.lilith.lilithchat.sdk.SDKConfigLoader;
import sh.lilith.lilithchat.sdk.SDKSettings;

/**
 * The chat core: it holds the chat's context, loads the native library (the connection probes),
 * and finds the IM environment: it probes the env hosts, asks the quickest one for the
 * environment and keeps what it answers in SDKSettings.
 */
public class LilithChatInternal {

    static {
        // Loaded once, when the class is first used and before any of its methods run.
        System.loadLibrary("lilithchat");
    }

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void init(Context context) {
        // The application context is kept, not the activity, so this static field never holds on
        // to an activity.
        sContext = context.getApplicationContext();
    }

    /**
     * The settings of this device (locale, game version), then, in the background and in this
     * order: the env host probes, the image server probe and the environment.
     */
    public static void start() {
        SDKSettings settings = SDKSettings.getInstance();
        settings.setLocale(Locale.getDefault().toLanguageTag());
        try {
            // If the package is not found, the client version stays unset and start goes on with
            // the probes.
            settings.setClientVersion(sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The probes are started before loadEnv is queued, and loadEnv asks getEnvUrl for the host
        // to query.
        NetworkCheckManager.getInstance().checkHosts();
        NetworkCheckManager.getInstance().checkImageServer();
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the single AsyncExecutor thread, so it never overlaps other work handed
                // to that executor.
                loadEnv();
            }
        });
    }

    private static void loadEnv() {
        JSONObject params = new JSONObject();
        try {
            params.put("env", sContext.getString(R.string.lilithchat_sdk_env));
            params.put("platform", "android");
        } catch (JSONException e) {
            // A failed put leaves that key out of params, and the request is still sent.
            e.printStackTrace();
        }
        SDKConfigLoader.EnvInfo envInfo = SDKConfigLoader.loadConfig(NetworkCheckManager.getInstance().getEnvUrl(), params);
        // an answer other than "success" has no IM config
        if (envInfo == null || envInfo.imConfigs == null || envInfo.imConfigs.isEmpty()) {
            Logger.info("IM env not loaded");
            return;
        }
        SDKSettings settings = SDKSettings.getInstance();
        // Only the first IM config is used; any others are ignored.
        settings.setImHost(envInfo.imConfigs.get(0).imHost);
        settings.setImPort(envInfo.imConfigs.get(0).imPort);
        // With no biz config, the host set earlier is kept.
        if (envInfo.bizConfigs != null && !envInfo.bizConfigs.isEmpty()) {
            settings.setHost(envInfo.bizConfigs.get(0));
        }
        settings.setServerName(envInfo.serverName);
        settings.setMd5(envInfo.md5);
        try {
            // A missing or non-numeric version leaves the proto version unset and is only logged.
            settings.setProtoVersion(Integer.parseInt(envInfo.protoVersion));
        } catch (NumberFormatException e) {
            Logger.error("bad im_proto_version: " + envInfo.protoVersion);
        }
        Logger.info("IM env loaded: " + envInfo);
    }
}
