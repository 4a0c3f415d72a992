package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ReportEventTask implements Runnable {

    final RemoteServiceProxy owner;
    final Map params;
    final String eventName;
    final String eventTag;

    ReportEventTask(RemoteServiceProxy remoteServiceProxy, Map map, String string2, String string3) {
        super();
        this.owner = remoteServiceProxy;
        this.params = map;
        this.eventName = string2;
        this.eventTag = string3;
    }

    public void run() {
        JSONObject jSONObject = new JSONObject();
        // Null keys and null values are skipped, and values are stored as strings. An empty or
        // null map still logs an empty JSON object.
        if (this.params != null && !this.params.isEmpty()) {
            Iterator iterator = this.params.keySet().iterator();
            while (iterator.hasNext()) {
                Object k2 = iterator.next();
                if (k2 == null || this.params.get(k2) == null) continue;
                try {
                    jSONObject.put(k2.toString(), this.params.get(k2).toString());
                }
                catch (JSONException jSONException) {
                    LogUtils.w("SDKRemoteProxy", "warning:", jSONException);
                }
            }
        }
        LogUtils.re(this.eventName, this.eventTag, jSONObject);
    }

}
