package com.evrizo.mobile.android.logging;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static logging facade of the app: writes to logcat and hands each line on to the engine log
 * files added with addEngineLogger, so that shared diagnostic logs hold the app's lines too.
 */
public final class Logger2 {

    /**
     * A log file that app lines are copied to (EngineLogger).
     */
    public interface Sink {
        void logInfoAt(String message, String tag, long timestamp);

        void logFatal(String message, String tag);
    }

    private static final CopyOnWriteArrayList<Sink> sinks = new CopyOnWriteArrayList<Sink>();

    private Logger2() {
    }

    public static void addEngineLogger(Sink sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    private static void write(int priority, String tag, String message, Throwable tr) {
        String text = String.valueOf(message);
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, text);
        for (Sink sink : sinks) {
            if (priority >= Log.ERROR) {
                sink.logFatal(text, tag);
            } else {
                sink.logInfoAt(text, tag, System.currentTimeMillis());
            }
        }
    }

    public static void verbose(String tag, String message) {
        write(Log.VERBOSE, tag, message, null);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message, null);
    }

    public static void warn(String tag, String message, Throwable tr) {
        write(Log.WARN, tag, message, tr);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable tr) {
        write(Log.ERROR, tag, message, tr);
    }

    public static void log(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void logInfo(String tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    /** Short form of debug. */
    public static void a(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    /** Short form of error. */
    public static void e(String tag, String message) {
        write(Log.ERROR, tag, message, null);
    }

    /**
     * Fills each "{}" of the pattern with the next argument, in the style of SLF4J.
     */
    public static void logFormat(String tag, String pattern, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        while ((at = pattern.indexOf("{}", from)) >= 0 && arg < args.length) {
            sb.append(pattern, from, at).append(args[arg++]);
            from = at + 2;
        }
        sb.append(pattern.substring(from));
        write(Log.DEBUG, tag, sb.toString(), null);
    }
}
