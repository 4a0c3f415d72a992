/*
 * Declares three callbacks that each return a map of string pairs; the second callback also
 * receives a LogItem builder.
 */
package com.galnotra.sdk.logalihelper.logInterface;

import com.galnotra.sdk.logalihelper.base.LogItem;

import java.util.Map;

public interface LogAliProcessListener {
    public Map<String,String> buildingInstallArgs();
    public Map<String,String> buildingLogItem(LogItem.Builder logItemB);
    public Map<String,String> buildingLLHReportArgs();
}
