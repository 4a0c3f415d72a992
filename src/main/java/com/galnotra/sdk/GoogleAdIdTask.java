/*
 * Looks up the Google advertising id on its own thread. It then sends the pay-info request, code
 * 40, adding the id as device_id1 only when it is non-empty; otherwise the request goes without
 * it.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

final class GoogleAdIdTask extends Thread
{
    final PayHandler owner;
    final Map params;
    final Bundle bundle;

    GoogleAdIdTask(PayHandler owner, Map params, Bundle extras)
    {
        this.owner = owner;
        this.params = params;
        this.bundle = extras;
    }

    @Override
    public void run()
    {
        Context context = SdkRuntime.getInstance().getContext();
        String googleAdId = DeviceUtils.getGoogleAdId(context);
        if (!(TextUtils.isEmpty(googleAdId)))
        {
            this.params.put("device_id1", googleAdId);
        }
        this.owner.sendRequest(40, this.params, this.bundle);
    }
}
