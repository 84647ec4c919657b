/*
 * Abstract checked base for the async failure kinds; each constructor passes its arguments
 * straight to Exception.
 */
package com.evrizo.engine.sdk.async;

public abstract class AsyncException extends Exception {
    public AsyncException() {
    }

    public AsyncException(String message) {
        super(message);
    }

    public AsyncException(String message, Throwable cause) {
        super(message, cause);
    }

    public AsyncException(Throwable cause) {
        super(cause);
    }
}
