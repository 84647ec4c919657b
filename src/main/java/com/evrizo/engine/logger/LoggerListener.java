package com.evrizo.engine.logger;

/**
 * Receives the log messages of the engine and of the SDK.
 */
public interface LoggerListener {
    void onLogMessage(LoggingSeverity severity, String tag, String message, long timestamp, String threadId);
}
