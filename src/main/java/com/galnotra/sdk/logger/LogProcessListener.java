package com.galnotra.sdk.logger;

import java.util.Map;

/**
 * Receives the SDK's own log events from LogManager, in the order they were reported, on
 * LogManager's worker thread.
 */
public interface LogProcessListener {

    /**
     * params always holds event_time in milliseconds, plus channel_id once it is set.
     */
    void onLogEvent(String eventName, Map<String, String> params);
}
