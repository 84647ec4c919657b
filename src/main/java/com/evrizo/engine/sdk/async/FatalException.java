/*
 * Checked AsyncException for fatal failures; the constructors forward message and cause to the
 * base class.
 */
package com.evrizo.engine.sdk.async;

public class FatalException extends AsyncException {
    public FatalException() {
    }

    public FatalException(String message) {
        super(message);
    }

    public FatalException(String message, Throwable cause) {
        super(message, cause);
    }

    public FatalException(Throwable cause) {
        super(cause);
    }
}
