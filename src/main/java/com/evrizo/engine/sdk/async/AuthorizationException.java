/*
 * Checked AsyncException for authorization failures; like its siblings, the constructors only
 * forward message and cause to the base.
 */
package com.evrizo.engine.sdk.async;

public class AuthorizationException extends AsyncException {
    public AuthorizationException() {
    }

    public AuthorizationException(String message) {
        super(message);
    }

    public AuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthorizationException(Throwable cause) {
        super(cause);
    }
}
