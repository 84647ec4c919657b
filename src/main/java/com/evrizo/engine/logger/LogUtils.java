package com.evrizo.engine.logger;

import android.util.Log;

/**
 * The SDK's log: writes to android.util.Log and hands each message on to the registered listener.
 */
public final class LogUtils {
    private static LoggerListener loggerListener;
    private static boolean logToConsole = true;

    private LogUtils() {
    }

    /**
     * A null listener stops the forwarding; logToConsole false keeps the messages out of logcat.
     */
    public static void setupLoggerListener(LoggerListener listener, boolean logToConsole) {
        loggerListener = listener;
        LogUtils.logToConsole = logToConsole || listener == null;
    }

    public static void d(String tag, String message) {
        log(LoggingSeverity.Debug, Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        log(LoggingSeverity.Info, Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        log(LoggingSeverity.Warning, Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        log(LoggingSeverity.Error, Log.ERROR, tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(LoggingSeverity.Error, Log.ERROR, tag, message + '\n' + Log.getStackTraceString(throwable));
    }

    private static void log(LoggingSeverity severity, int priority, String tag, String message) {
        if (logToConsole) {
            Log.println(priority, tag, message);
        }
        LoggerListener listener = loggerListener;
        if (listener != null) {
            listener.onLogMessage(severity, tag, message, System.currentTimeMillis(), Thread.currentThread().getName());
        }
    }
}
