/*
 * Writes engine and app log messages to a logback rolling file in the cache directory, and can
 * share or delete those files. Nothing is written until enable(), which sets the flag and, the
 * first time, builds the appender on the root logger. disable() stops the appender and deletes the
 * log directory. Engine callbacks are formatted with thread, level and name, then mapped to an
 * SLF4J level by logMessage. shareLogs passes every file in the directory to a send intent through
 * FileProvider.
 */
package com.evrizo.mobile.android;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import com.evrizo.engine.logger.LoggerListener;
import com.evrizo.engine.logger.LoggingSeverity;
import com.evrizo.mobile.android.logging.Logger2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EngineLogger implements LoggerListener, Logger2.Sink {
    private static EngineLogger  instance;
    private        Logger        logger;
    /**
     * Gates every write method; it stays false until enable() is called.
     */
    private        boolean       enabled = false;
    public  static String        loggerName = "EngineLogger";
    /**
     * Set by configureAppender; shareLogs returns early while it is null, that is, before the
     * first enable().
     */
    private        String        logDirectory;
    private        RollingFileAppender<ILoggingEvent> fileAppender;

    /**
     * Stopping the logback context first resets its existing configuration, so the appender built
     * below replaces it rather than adding to it.
     */
    private void configureAppender() {
        LoggerContext context = (LoggerContext)LoggerFactory.getILoggerFactory();

        context.stop();

        // The active file is cacheDir/logs/evrizo.log; rolled files sit beside it in the same
        // directory.
        File logDir = new File(EvrizoApplication.getInstance().getCacheDir(), "logs");
        logDirectory = logDir.getAbsolutePath();

        fileAppender = new RollingFileAppender<>();
        fileAppender.setAppend(true);
        fileAppender.setContext(context);
        fileAppender.setFile(logDirectory + "/evrizo.log");

        // Triggers a rollover once the active file passes 1 MB.
        SizeBasedTriggeringPolicy<ILoggingEvent> policy = new SizeBasedTriggeringPolicy<>();
        policy.setMaxFileSize(FileSize.valueOf("1 MB"));
        policy.setContext(context);
        policy.start();

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setFileNamePattern(logDirectory + "/evrizo.%i.log");
        rollingPolicy.setMaxIndex(1);
        // The second call wins, so the window keeps evrizo.1.log to evrizo.5.log beside
        // evrizo.log: at most six files, about 6 MB.
        rollingPolicy.setMaxIndex(5);
        rollingPolicy.setContext(context);
        rollingPolicy.setParent(fileAppender);
        rollingPolicy.start();
        fileAppender.setRollingPolicy(rollingPolicy);

        fileAppender.setTriggeringPolicy(policy);

        // Only the message and a newline are written, so any timestamp or level prefix must
        // already be part of the message text.
        PatternLayoutEncoder pattern = new PatternLayoutEncoder();
        pattern.setPattern("%msg%n");
        pattern.setContext(context);
        pattern.start();
        fileAppender.setEncoder(pattern);
        fileAppender.start();

        // Attaching the appender to the root logger at TRACE sends every SLF4J logger in the
        // process to this file, not only this class's logger.
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
        root.setLevel(Level.TRACE);
        root.addAppender(fileAppender);
    }

    /**
     * Created on first use; logging stays off until enable() is called.
     */
    public static EngineLogger getInstance() {
        if (instance == null) {
            instance = new EngineLogger();
        }

        return instance;
    }

    private EngineLogger() {
        // Named after the class; it writes to the file through the root appender once that is
        // configured.
        logger = LoggerFactory.getLogger(EngineLogger.class.getSimpleName());
    }

    /**
     * Maps severity to SLF4J: Trace goes to trace, Error and Fatal to error, Warning to warn,
     * Debug to debug, and anything else to info.
     */
    public void logMessage(LoggingSeverity level, String message) {
        if (enabled) {
            if (level == LoggingSeverity.Trace) {
                logger.trace(message);
            } else if (level == LoggingSeverity.Error || level == LoggingSeverity.Fatal) {
                logger.error(message);
            } else if (level == LoggingSeverity.Warning) {
                logger.warn(message);
            } else if (level == LoggingSeverity.Debug) {
                logger.debug(message);
            } else {
                logger.info(message);
            }
        }
    }

    /**
     * Prefixes the current local time with milliseconds and zone offset, the Fatal label and the
     * tag, giving for example [<time>][Fatal][Net] timeout, logged at error level.
     */
    public void logFatal(String message, String tag) {
        if (enabled) {
            String fmt;
            // A new formatter is created on each call, so no SimpleDateFormat instance, which is
            // not thread-safe, is shared between threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            fmt = String.format("[%s][%s][%s] %s", format.format(Calendar.getInstance().getTime()), LoggingSeverity.Fatal.name(), tag, message);
            logger.error(fmt);
        }
    }

    /**
     * Same layout as logFatal, but it formats the given epoch-millisecond timestamp with the Info
     * label; the line is still emitted at error level.
     */
    public void logInfoAt(String message, String tag, long timestamp) {
        if (enabled) {
            String fmt;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            fmt = String.format("[%s][%s][%s] %s", format.format(new Date(timestamp)), LoggingSeverity.Info.name(), tag, message);
            logger.error(fmt);
        }
    }

    /**
     * Returns early if the directory path was never set or the directory cannot be listed, for
     * example after disable() has deleted it.
     */
    public void shareLogs() {
        if (logDirectory == null) {
            return;
        }

        File logs = new File(EvrizoApplication.getInstance().getCacheDir(), "logs");
        File[] logFiles = logs.listFiles();

        if (logFiles == null) {
            return;
        }

        ArrayList<Uri> uris = new ArrayList<>();

        for (File file : logFiles) {
            // The authority must match a provider declared for the app, and the file must lie in a
            // path that provider exposes; otherwise getUriForFile throws IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(EvrizoApplication.getInstance(), "com.evrizo.mobile.android.efftel.fileprovider", file);
            uris.add(fileUri);
        }

        Intent intent = new Intent();

        // Exactly one file uses ACTION_SEND with a single stream. Any other count, including zero,
        // uses ACTION_SEND_MULTIPLE with the list.
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Diagnostic logs");
        String deviceInfo = "";

        // Device info is optional; any failure while building it leaves the text empty instead of
        // stopping the share.
        try {
            deviceInfo = EvrizoUtils.buildDeviceInfo();
        }
        catch (Throwable ignore) {}

        intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
        // The read grant lets the receiving app open the content URIs; NEW_TASK is needed because
        // the activity is started from the application context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EvrizoApplication.getInstance().startActivity(intent);
    }

    /**
     * Builds the appender only on the first enable() or after a disable(), so repeated calls do
     * not stack appenders.
     */
    public void enable() {
        enabled = true;

        if (fileAppender == null) {
            configureAppender();
        }
    }

    /**
     * Deletes all stored logs as well, so nothing remains to share until logging is enabled again
     * and writes new files.
     */
    public void disable() {
        enabled = false;

        if (fileAppender != null) {
            fileAppender.stop();
            fileAppender = null;
        }

        File logs = new File(EvrizoApplication.getInstance().getCacheDir(), "logs");

        if (logs.isDirectory()) {
            CacheManager.getInstance(EvrizoApplication.getInstance()).deleteDirectory(logs);
        }
    }

    @Override
    public void onLogMessage(LoggingSeverity level, String name, String message, long timestamp, String thread) {
        if (enabled) {
            String msg;
            msg = String.format("[%s][%s][%s] %s", thread, level.name(), name, message);

            logMessage(level, msg);
        }
    }
}
