/*
 * Checked AsyncException signalling a timeout; by type it is unrelated to
 * java.util.concurrent.TimeoutException.
 */
package com.evrizo.engine.sdk.async;

public class TimeoutException extends AsyncException {
    public TimeoutException() {
    }

    public TimeoutException(String message) {
        super(message);
    }

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public TimeoutException(Throwable cause) {
        super(cause);
    }
}
