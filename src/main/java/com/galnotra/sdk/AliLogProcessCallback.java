package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.logalihelper.base.LogItem;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;

import java.util.Map;

/**
 * Supplies the runtime's fields to the Aliyun logger: game id, sdk version, login type and open
 * id for the install report; app and user fields for log items and report arguments.
 */
class AliLogProcessCallback implements LogAliProcessListener {

    final SdkRuntime owner;
    final Context context;

    AliLogProcessCallback(SdkRuntime sdkRuntime, Context context) {
        this.owner = sdkRuntime;
        this.context = context;
    }

    @Override
    public Map<String, String> buildingInstallArgs() {
        // Install reports use the login params instead of the user params.
        return this.owner.getLoginReportParams(this.context);
    }

    @Override
    public Map<String, String> buildingLogItem(LogItem.Builder logItemB) {
        // Log items and report arguments use the same user fields, and the builder argument is
        // unused.
        return this.owner.getUserReportParams(this.context);
    }

    @Override
    public Map<String, String> buildingLLHReportArgs() {
        return this.owner.getUserReportParams(this.context);
    }
}
