package com.evrizo.engine.sdk.async;

/**
 * Failure delivered to callbacks when the server does not know what was asked for (HTTP 404).
 */
public class NotFoundException extends AsyncException {
    public NotFoundException() {
    }

    public NotFoundException(String message) {
        super(message);
    }

    public NotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotFoundException(Throwable cause) {
        super(cause);
    }
}
