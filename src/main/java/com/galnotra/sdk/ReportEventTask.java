/*
 * Queued by RemoteServiceProxy.putMap. It copies the map into a JSONObject of string values and
 * hands it, with group and event, to LogUtils.re; a null or empty map still produces a call, with
 * an empty object.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ReportEventTask implements Runnable {

    final RemoteServiceProxy owner;
    final Map params;
    final String group;
    final String event;

    ReportEventTask(RemoteServiceProxy remoteServiceProxy, Map map, String group, String event) {
        super();
        this.owner = remoteServiceProxy;
        this.params = map;
        this.group = group;
        this.event = event;
    }

    public void run() {
        JSONObject json = new JSONObject();
        if (this.params != null && !this.params.isEmpty()) {
            Iterator iterator = this.params.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                // Null keys and null values are skipped. Other values go in as their toString, so
                // {count=3} becomes {"count":"3"}.
                if (key == null || this.params.get(key) == null) continue;
                try {
                    json.put(key.toString(), this.params.get(key).toString());
                }
                catch (JSONException e) {
                    LogUtils.w("SDKRemoteProxy", "warning:", e);
                }
            }
        }
        LogUtils.re(this.group, this.event, json);
    }

}
