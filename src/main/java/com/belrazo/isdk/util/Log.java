package com.belrazo.isdk.util;

/**
 * The binder SDK's log: goes to the ILogger set by setLogger, else to android.util.Log.
 */
public class Log {
    private static ILogger sLogger;

    public static void setLogger(ILogger logger) {
        sLogger = logger;
    }

    public static void d(String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null) {
            logger.d(tag, msg);
        } else {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null) {
            logger.e(tag, msg);
        } else {
            android.util.Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null) {
            logger.w(tag, msg);
        } else {
            android.util.Log.w(tag, msg);
        }
    }
}
