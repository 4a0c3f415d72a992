package com.galnotra.sdk.logalihelper.base;

/**
 * A log entry; its Builder is handed to LogAliProcessListener.buildingLogItem.
 */
public class LogItem {

    /**
     * This holds no state here, so nothing can be set on it.
     */
    public static class Builder {
    }
}
