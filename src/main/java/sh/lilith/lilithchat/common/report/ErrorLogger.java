package sh.lilith.lilithchat.common.report;

import sh.lilith.lilithchat.lib.log.Logger;

/**
 * Reports a failure of the chat with its log type.
 */
public class ErrorLogger {

    public static void report(String message, String logType) {
        // Only logged, written as "logType: message".
        Logger.error(logType + ": " + message);
    }
}
