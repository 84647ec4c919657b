package com.evrizo.engine.sdk.async;

/**
 * Failure delivered to callbacks when the server refuses the request as malformed (HTTP 400).
 */
public class BadRequestException extends AsyncException {
    public BadRequestException() {
    }

    public BadRequestException(String message) {
        super(message);
    }

    public BadRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public BadRequestException(Throwable cause) {
        super(cause);
    }
}
