/*
 * A RemoteServiceProxy that ignores every intent; SDKRemoteService returns it when the configured
 * proxy class cannot be built.
 */
package com.galnotra.sdk.base.service;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.RemoteServiceProxy;

/**
 * 占位的RemoteService
 */
public class SDKRemoteNull extends RemoteServiceProxy {
    protected SDKRemoteNull(Context context) {
        super(context);
    }

    @Override
    public void onIntent(Intent intent) {
    }
}
