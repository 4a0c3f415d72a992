/*
 * Fetches the chat environment configuration with a blocking form-encoded POST and parses the JSON
 * reply into an EnvInfo holding the access type, IM host and port entries, business config strings
 * and protocol metadata. loadConfig turns each params key into a form field and sends the request
 * through a shared OkHttpClient created lazily by getOkHttpClient; on failure it reports the error
 * and returns null. EnvInfo and IMConfigModel are plain holders whose toString and toJSONObject
 * serialize them back to JSON.
 */
package sh.lilith.lilithchat.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.common.report.ErrorLogger;
import sh.lilith.lilithchat.lib.log.Logger;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SDKConfigLoader {

    private static OkHttpClient sOkHttpClient;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Blocks the calling thread in execute, so it must not run on Android's main thread. Returns
     * null on a non-2xx status, a 2xx without a body, or any exception, including a missing result
     * or biz_detect_port key.
     */
    public static EnvInfo loadConfig(String url, JSONObject params) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> paramKeys = params.keys();
        while (paramKeys.hasNext()) {
            String key = paramKeys.next();
            try {
                // A value that getString rejects is logged and left out of the form; the other
                // keys are still sent.
                builder.add(key, params.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        Logger.log("Load SDK config url = %s", url);
        try {
            Response response = getOkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    String bodyStr = body.string();
                    Logger.log("Load SDK config = %s", bodyStr);
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    EnvInfo envInfo = new EnvInfo();
                    // Only a result of exactly "success" fills the fields; any other value still
                    // returns the EnvInfo below at its defaults, not null.
                    if ("success".equals(jsonObject.getString("result"))) {
                        JSONObject envInfoJson = jsonObject.getJSONObject("env_info");
                        envInfo.accessType = envInfoJson.optInt("access_type");
                        JSONArray jsonArray = envInfoJson.optJSONArray("im_configs");
                        if (jsonArray != null) {
                            List<IMConfigModel> imConfigModels = new ArrayList<>();
                            for (int i = 0 ; i < jsonArray.length() ; i++) {
                                // Entries that are not objects are skipped; a missing host gives
                                // an empty string and missing ports give 0.
                                JSONObject item = jsonArray.optJSONObject(i);
                                if (item != null) {
                                    IMConfigModel imConfigModel = new IMConfigModel();
                                    imConfigModel.imHost = item.optString("host");
                                    imConfigModel.imPort = item.optInt("port");
                                    imConfigModel.detectPort = item.optInt("detect_port");
                                    imConfigModels.add(imConfigModel);
                                }
                            }
                            // imConfigs and bizConfigs stay null when the reply lacks these
                            // arrays, but become empty lists for empty arrays.
                            envInfo.imConfigs = imConfigModels;
                        }
                        jsonArray = envInfoJson.optJSONArray("biz_configs");
                        if (jsonArray != null) {
                            List<String> bizConfigs = new ArrayList<>();
                            for (int i = 0 ; i < jsonArray.length() ; i++) {
                                bizConfigs.add(jsonArray.optString(i));
                            }
                            envInfo.bizConfigs = bizConfigs;
                        }
                        // Unlike the other fields this uses getInt, so a missing or non-numeric
                        // biz_detect_port throws, is caught below and makes the call return null.
                        envInfo.bizDetectPort = envInfoJson.getInt("biz_detect_port");
                        envInfo.protoVersion = envInfoJson.optString("im_proto_version");
                        envInfo.serverName = envInfoJson.optString("name");
                        envInfo.md5 = envInfoJson.optString("md5");
                    }
                    return envInfo;
                }
            } else {
                // The report text is the status code plus the body when present, e.g.
                // "code=503,busy".
                String errMsg = "code=" + response.code();
                ResponseBody body = response.body();
                if (body != null) {
                    errMsg += "," + body.string();
                }
                ErrorLogger.report(errMsg, "llc_log_type_get_server_host");
            }
        } catch (Exception e) {
            // Exceptions from the network, body reading or JSON parsing all end here and are
            // logged and reported under the same type as HTTP errors.
            Logger.log("Load SDK config = %s", e.toString());
            e.printStackTrace();
            ErrorLogger.report(e.toString(), "llc_log_type_get_server_host");
        }
        return null;
    }

    /**
     * Builds the client once under the class lock, checking again inside the lock so concurrent
     * first calls share one instance: up to five idle connections kept for one minute, 5 s to
     * connect and 20 s to read or write.
     */
    public static OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            synchronized (SDKConfigLoader.class) {
                if (sOkHttpClient == null) {
                    sOkHttpClient = new OkHttpClient.Builder()
                            .connectionPool(new ConnectionPool(5,
                            1, TimeUnit.MINUTES))
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sOkHttpClient;
    }

    /**
     * Parsed environment config; fields keep Java defaults when the reply omits them or the result
     * is not success.
     */
    public static class EnvInfo {
        public int accessType;
        public List<IMConfigModel> imConfigs;
        public List<String> bizConfigs;
        public int bizDetectPort;
        public String protoVersion;
        public String serverName;
        public String md5;

        @Override
        public String toString() {
            // Null lists are written as empty arrays; a null protoVersion is left out, and
            // org.json drops the serverName and md5 keys when they are null. Returns "{}" if
            // building the JSON fails.
            try {
                JSONObject json = new JSONObject();
                json.put("accessType", accessType);
                JSONArray jsonArray = new JSONArray();
                if (imConfigs != null) {
                    for (IMConfigModel model : imConfigs) {
                        jsonArray.put(model.toJSONObject());
                    }
                }
                JSONArray bizConfigArray = new JSONArray();
                if (bizConfigs != null) {
                    for (String bizConfig : bizConfigs) {
                        bizConfigArray.put(bizConfig);
                    }
                }
                json.put("imConfigs", jsonArray);
                json.put("bizConfigs", bizConfigArray);
                json.put("bizDetectPort", bizDetectPort);
                if (protoVersion != null) json.put("protoVersion", protoVersion);
                json.put("serverName", serverName);
                json.put("md5", md5);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "{}";
        }
    }

    /**
     * One IM server entry from im_configs: host, port and detect port.
     */
    public static class IMConfigModel {
        public String imHost;
        public int imPort;
        public int detectPort;

        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imHost", imHost);
            jsonObject.put("imPort", imPort);
            jsonObject.put("detectPort", detectPort);
            return jsonObject;
        }
    }
}
