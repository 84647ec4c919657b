package com.belrazo.isdk.util;

/**
 * Receives the binder SDK's log output once set through MxBinderSdk.setLogger.
 */
public interface ILogger {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void w(String tag, String msg);
}
