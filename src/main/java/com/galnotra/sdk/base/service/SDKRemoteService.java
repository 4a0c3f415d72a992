/*
 * A bound Android service that picks a proxy class from a config flag, builds it by reflection,
 * passes it the binding intent and returns it as the binder. If loading or construction fails, it
 * falls back to SDKRemoteNull so binding still receives a binder. The proxy is kept in a field so
 * onUnbind can pass it the unbind intent.
 */
package com.galnotra.sdk.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.RemoteServiceProxy;

import java.lang.reflect.Constructor;

public class SDKRemoteService extends Service {
    private static final String LOG_TAG = "SDKRemoteService";

    private RemoteServiceProxy remoteService;

    @Override
    public IBinder onBind(Intent intent) {
        String className = null;
        // The flag defaults to false, so without that config value the domestic class is used.
        if (AppUtils.getConfigValue(this, "lilith_sdk_is_foreign", false)) {
            className = "com.galnotra.sdk.abroad.SDKRemoteAbroad";
        } else {
            className = "com.galnotra.sdk.domestic.SDKRemoteDomestic";
        }
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> cls = Class.forName(className);
                // The proxy class needs a constructor that takes one Context; setAccessible lets a
                // non-public one be used.
                Constructor<?> ctor = cls.getDeclaredConstructor(Context.class);
                ctor.setAccessible(true);
                remoteService = (RemoteServiceProxy) ctor.newInstance(new Object[]{this});
                remoteService.handleIntent(intent);
                return remoteService;
            } catch (Exception e) {
                LogUtils.w(LOG_TAG, "warning:", e);
                remoteService = new SDKRemoteNull(this);
                remoteService.handleIntent(intent);
                return remoteService;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Null if onBind never ran in this instance; otherwise the proxy from onBind gets the
        // unbind intent.
        if (remoteService != null) {
            remoteService.onIntent(intent);
        }
        return super.onUnbind(intent);
    }
}
