/*
 * Callback with start, finish and error hooks; errors carry a code.
 */
package com.evrizo.mobile.android;

public interface ConfigListener {
    void onStart2();
    void onFinish();
    void onError(int code, Throwable cause);
}
