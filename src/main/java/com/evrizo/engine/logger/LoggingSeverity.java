package com.evrizo.engine.logger;

/**
 * Severity of a log message, in the order of the engine's LoggerListener.Severity.
 */
public enum LoggingSeverity {
    Trace,
    Debug,
    Info,
    Warning,
    Error,
    Fatal
}
