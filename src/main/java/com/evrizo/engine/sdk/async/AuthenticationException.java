/*
 * Checked AsyncException for authentication failures; its four constructors pass message and cause
 * straight to the base class.
 */
package com.evrizo.engine.sdk.async;

public class AuthenticationException extends AsyncException {
    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }
}
