/*
 * Checked AsyncException for failures of unknown kind; the constructors forward message and cause
 * to the base.
 */
package com.evrizo.engine.sdk.async;

public class UnknownException extends AsyncException {
    public UnknownException() {
    }

    public UnknownException(String message) {
        super(message);
    }

    public UnknownException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnknownException(Throwable cause) {
        super(cause);
    }
}
