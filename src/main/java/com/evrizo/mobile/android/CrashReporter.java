package com.evrizo.mobile.android;

import com.evrizo.mobile.android.logging.Logger2;

/**
 * Records an uncaught Java crash in the app log, and through it in the engine log files that
 * the user can share.
 */
public class CrashReporter {
    private static CrashReporter instance;

    private CrashReporter() {
    }

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void report(String stackTrace, String appName) {
        Logger2.error("CrashReporter", appName + " crashed:\n" + stackTrace);
    }
}
