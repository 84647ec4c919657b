package com.belrazo.util;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.sdk.Logger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * A lower level number means a more severe message. A message is logged only when its level is
 * less than or equal to the current level. For example, at INFO (400), WARN (300) is logged but
 * DEBUG (500) is dropped. At NONE (100), even ERROR (200) is dropped.
 */
public class Log {
    private static Logger mLogger;

    /**
     * The default log level is info
     */
    private static int mLevel = com.belrazo.util.Log.INFO;

    /**
     * logs a message with level DEBUG.
     *
     * @param tag the tag for the log
     * @param msg the log message
     */
    public static void d(String tag, String msg) {
        Log.log(com.belrazo.util.Log.DEBUG, tag, msg, null);
    }

    /**
     * logs a message with level ERROR.
     *
     * @param tag the tag for the log
     * @param msg the log message
     */
    public static void e(String tag, String msg) {
        Log.log(com.belrazo.util.Log.ERROR, tag, msg, null);
    }

    /**
     * The level check happens before formatting, so a dropped message never pays the cost of
     * formatting its arguments.
     */
    private static void formatAndLog(int level, String tag, String format,
                                     Object... arguments) {
        if (!isLoggable(level)) {
            return;
        }
        // If the last argument is a Throwable, the formatter returns it separately so it is logged
        // with its stack trace.
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        log(level, tag, ft.getMessage(), ft.getThrowable());
    }

    /**
     * logs a message with level INFO.
     *
     * @param tag the tag for the log
     * @param msg the log message
     */
    public static void i(String tag, String msg) {
        Log.log(com.belrazo.util.Log.INFO, tag, msg, null);
    }

    public static boolean isLoggable(int level) {
        return level <= mLevel;
    }

    private static void log(int level, String tag, String msg,
                            Throwable tr) {
        if (!isLoggable(level))
            return;

        // With no custom Logger set, output goes to android.util.Log. A level that matches none of
        // the cases is silently dropped.
        if (mLogger == null) {
            switch (level) {
                case com.belrazo.util.Log.DEBUG:
                    if (tr == null)
                        android.util.Log.d(tag, msg);
                    else
                        android.util.Log.d(tag, msg, tr);
                    break;
                case com.belrazo.util.Log.ERROR:
                    if (tr == null)
                        android.util.Log.e(tag, msg);
                    else
                        android.util.Log.e(tag, msg, tr);
                    break;
                case com.belrazo.util.Log.INFO:
                    if (tr == null)
                        android.util.Log.i(tag, msg);
                    else
                        android.util.Log.i(tag, msg, tr);
                    break;
                case com.belrazo.util.Log.VERBOSE:
                    if (tr == null)
                        android.util.Log.v(tag, msg);
                    else
                        android.util.Log.v(tag, msg, tr);
                    break;
                case com.belrazo.util.Log.WARN:
                    if (tr == null)
                        android.util.Log.w(tag, msg);
                    else
                        android.util.Log.w(tag, msg, tr);
                    break;
            }
        } else {
            switch (level) {
                case com.belrazo.util.Log.DEBUG:
                    if (tr == null)
                        mLogger.d(tag, msg);
                    else
                        mLogger.d(tag, msg, tr);
                    break;
                case com.belrazo.util.Log.ERROR:
                    if (tr == null)
                        mLogger.e(tag, msg);
                    else
                        mLogger.e(tag, msg, tr);
                    break;
                case com.belrazo.util.Log.INFO:
                    if (tr == null)
                        mLogger.i(tag, msg);
                    else
                        mLogger.i(tag, msg, tr);
                    break;
                case com.belrazo.util.Log.VERBOSE:
                    if (tr == null)
                        mLogger.v(tag, msg);
                    else
                        mLogger.v(tag, msg, tr);
                    break;
                case com.belrazo.util.Log.WARN:
                    if (tr == null)
                        mLogger.w(tag, msg);
                    else
                        mLogger.w(tag, msg, tr);
                    break;
            }
        }
    }

    /**
     * The local level is stored first and then mapped onto the binder SDK's level. Both WARN and
     * INFO map to the SDK's WARN level. VERBOSE and unknown values leave the SDK level unchanged.
     */
    public static void setLogLevel(int level) {
        mLevel = level;
        switch (level) {
            case NONE:
                SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.NONE);
                break;
            case ERROR:
                SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.ERROR);
                break;
            case WARN:
            case INFO:
                SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.WARN);
                break;
            case DEBUG:
                SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.DEBUG);
            case VERBOSE:
            default:
                break;
        }
    }

    /**
     * The binder SDK's d, e and w output is sent to the same logger. Passing null detaches the
     * SDK's logger as well.
     */
    public static void setLogger(Logger logger) {
        mLogger = logger;
        if (mLogger != null) {
            // The adapter reads mLogger each time it is called, so a later setLoggerForUnitTest
            // also changes where SDK output goes.
            SdkFactory.getBinderSdk().setLogger(new ILogger() {
                @Override
                public void d(String tag, String msg) {
                    mLogger.d(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    mLogger.e(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    mLogger.w(tag, msg);
                }
            });
        } else {
            SdkFactory.getBinderSdk().setLogger(null);
        }
    }

    /**
     * Sets only the local logger and never calls SdkFactory, so tests can run without a binder
     * SDK.
     */
    public static void setLoggerForUnitTest(Logger logger) {
        mLogger = logger;
    }

    /**
     * logs a message with level VERBOSE.
     *
     * @param tag the tag for the log
     * @param msg the log message
     */
    public static void v(String tag, String msg) {
        Log.log(com.belrazo.util.Log.VERBOSE, tag, msg, null);
    }

    /**
     * logs a message with level WARN.
     *
     * @param tag the tag for the log
     * @param msg the log message
     */
    public static void w(String tag, String msg) {
        Log.log(com.belrazo.util.Log.WARN, tag, msg, null);
    }

    /**
     * logs a message with level DEBUG.
     *
     * @param tag the tag for the log
     * @param msg the log message
     * @param tr  the exception
     */
    public static void d(String tag, String msg, Throwable tr) {
        Log.log(com.belrazo.util.Log.DEBUG, tag, msg, tr);
    }

    /**
     * logs a message with level ERROR.
     *
     * @param tag the tag for the log
     * @param msg the log message
     * @param tr  the exception
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.log(com.belrazo.util.Log.ERROR, tag, msg, tr);
    }

    /**
     * logs a message with level INFO.
     *
     * @param tag the tag for the log
     * @param msg the log message
     * @param tr  the exception
     */
    public static void i(String tag, String msg, Throwable tr) {
        Log.log(com.belrazo.util.Log.INFO, tag, msg, tr);
    }

    /**
     * logs a message with level VERBOSE.
     *
     * @param tag the tag for the log
     * @param msg the log message
     * @param tr  the exception
     */
    public static void v(String tag, String msg, Throwable tr) {
        Log.log(com.belrazo.util.Log.VERBOSE, tag, msg, tr);
    }

    /**
     * logs a message with level WARN.
     *
     * @param tag the tag for the log
     * @param msg the log message
     * @param tr  the exception
     */
    public static void w(String tag, String msg, Throwable tr) {
        Log.log(com.belrazo.util.Log.WARN, tag, msg, tr);
    }

    /**
     * logs a message with level DEBUG.
     *
     * @param tag the tag for the log
     * @param msg the log message
     * @param arg the arguments of the log, note the last argument of the arguments may be an
     *            exception, which will be logged with stack trace(refer to
     *            {@link MessageFormatter} for details), if you don't want to
     *            use the feature, you should use
     *            {@link #d(String, String, Throwable)} instead
     */
    public static void d(String tag, String msg, Object... arg) {
        formatAndLog(com.belrazo.util.Log.DEBUG, tag, msg, arg);
    }

    /**
     * logs a message with level ERROR.
     *
     * @param tag the tag for the log
     * @param msg the log message
     * @param arg the arguments of the log, note the last argument of the arguments may be an
     *            exception, which will be logged with stack trace(refer to
     *            {@link MessageFormatter} for details), if you don't want to
     *            use the feature, you should use
     *            {@link #e(String, String, Throwable)} instead
     */
    public static void e(String tag, String msg, Object... arg) {
        formatAndLog(com.belrazo.util.Log.ERROR, tag, msg, arg);
    }

    /**
     * logs a message with level INFO.
     *
     * @param tag the tag for the log
     * @param msg the log message
     * @param arg the arguments of the log, note the last argument of the arguments may be an
     *            exception, which will be logged with stack trace(refer to
     *            {@link MessageFormatter} for details), if you don't want to
     *            use the feature, you should use
     *            {@link #i(String, String, Throwable)} instead
     */
    public static void i(String tag, String msg, Object... arg) {
        formatAndLog(com.belrazo.util.Log.INFO, tag, msg, arg);
    }

    /**
     * logs a message with level VERBOSE.
     *
     * @param tag the tag for the log
     * @param msg the log message
     * @param arg the arguments of the log, note the last argument of the arguments may be an
     *            exception, which will be logged with stack trace(refer to
     *            {@link MessageFormatter} for details), if you don't want to
     *            use the feature, you should use
     *            {@link #v(String, String, Throwable)} instead
     */
    public static void v(String tag, String msg, Object... arg) {
        formatAndLog(com.belrazo.util.Log.VERBOSE, tag, msg, arg);
    }

    /**
     * logs a message with level WARN.
     *
     * @param tag the tag for the log
     * @param msg the log message
     * @param arg the arguments of the log, note the last argument of the arguments may be an
     *            exception, which will be logged with stack trace(refer to
     *            {@link MessageFormatter} for details), if you don't want to
     *            use the feature, you should use
     *            {@link #w(String, String, Throwable)} instead
     */
    public static void w(String tag, String msg, Object... arg) {
        formatAndLog(com.belrazo.util.Log.WARN, tag, msg, arg);
    }

    /**
     * These values are ordered so that a numeric comparison in isLoggable works. Keep new levels
     * in the same ascending order.
     */
    public static final int NONE = 100;
    public static final int ERROR = 200;
    public static final int WARN = 300;
    public static final int INFO = 400;
    public static final int DEBUG = 500;
    public static final int VERBOSE = 600;
}
