package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

/**
 * Manager 2: started once the SDK components are set up (SdkRuntime.initSdkComponents).
 */
public class ServiceManager implements WorkerHolder {

    private static final String TAG = "ServiceManager";

    public void start() {
        LogUtils.d(TAG, "services started");
    }

    /**
     * No method name is handled, so every call returns null, as an unknown name does.
     */
    @Override
    public Object execute(String method, Object... args) {
        return null;
    }
}
