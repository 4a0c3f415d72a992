// Stand-in for the Aliyun SLS Android producer: a client that keeps every log it is given,
// in order, as sent to its config's endpoint/project/logstore, and calls back with the result.
// Nothing leaves the process; tests read getSentLogs() and getConfig().
package com.aliyun.sls.android.producer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LogProducerClient {
    private static final AtomicLong REQUEST_IDS = new AtomicLong();

    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final List<Log> sentLogs = Collections.synchronizedList(new ArrayList<Log>());

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null || isEmpty(config.getEndpoint()) || isEmpty(config.getProject()) || isEmpty(config.getLogstore())) {
            throw new LogProducerException("endpoint, project and logstore are required");
        }
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        sentLogs.add(log);
        int bytes = 0;
        for (Map.Entry<String, String> entry : log.getContent().entrySet()) {
            bytes += length(entry.getKey()) + length(entry.getValue());
        }
        // The callback runs inside addLog, once per log; the SLS producer batches logs and calls
        // back later from its send thread.
        if (callback != null) {
            // Nothing is compressed here, so both sizes are the raw size.
            callback.onCall(LogProducerResult.LOG_PRODUCER_OK.getCode(), String.valueOf(REQUEST_IDS.incrementAndGet()), null, bytes, bytes);
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public LogProducerConfig getConfig() {
        return config;
    }

    public List<Log> getSentLogs() {
        return new ArrayList<>(sentLogs);
    }

    private static int length(String value) {
        return value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
