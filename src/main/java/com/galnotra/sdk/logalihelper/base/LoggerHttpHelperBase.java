/*
 * Sends a map as a JSON body through Volley and reports the outcome to an HttpCallbackListener.
 * Each instance makes one request queue on its first post, from the application context, and
 * reuses it for every later request. A response object goes to initSuccess, and anything the
 * listener throws there is caught and printed. A Volley error calls initFail. With a null listener
 * the request is still sent and its result is ignored.
 */
package com.galnotra.sdk.logalihelper.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

public class LoggerHttpHelperBase {

    /**
     * One queue per instance, so every post made through the LoggerHttpHelper singleton shares the
     * same queue.
     */
    private RequestQueue mQueue;

    public void postJson(Context context, String url, HashMap<Object, Object> map, final HttpCallbackListener httpCallbackListener) {
        // One request queue, made on the first call, serves every request.
        synchronized (this) {
            if (mQueue == null) {
                // Building the queue from the application context keeps it from holding on to a
                // short-lived caller context such as an Activity.
                mQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
        JSONObject jsonObject = new JSONObject(map);
        // This Volley constructor picks POST when the body is non-null and GET otherwise; the body
        // built above is never null, so the request is always a POST.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url
                , jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (null != httpCallbackListener) {
                        httpCallbackListener.initSuccess(response);
                    }
                } catch (Exception e) {
                    // The catch keeps a listener exception from escaping into Volley's response
                    // delivery.
                    System.out.println(" === >>> " + e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                if (null != httpCallbackListener) {
                    // The VolleyError is not passed on, so the listener learns only that the
                    // request failed, not why.
                    httpCallbackListener.initFail();
                }

            }
        });

        // The shared "obj" tag lets the queue's cancelAll("obj") cancel every request this helper
        // has queued.
        jsonObjectRequest.setTag("obj");
        mQueue.add(jsonObjectRequest);
    }
}
