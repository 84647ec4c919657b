/*
 * Single-method callback that reports a boolean success result to its caller.
 */
package com.evrizo.mobile.android;

public interface AuthCallback {
    void onResult(boolean success);
}
