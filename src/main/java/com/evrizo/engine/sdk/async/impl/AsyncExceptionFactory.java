package com.evrizo.engine.sdk.async.impl;

import com.evrizo.engine.sdk.async.AuthenticationException;
import com.evrizo.engine.sdk.async.AuthorizationException;
import com.evrizo.engine.sdk.async.BadRequestException;
import com.evrizo.engine.sdk.async.FatalException;
import com.evrizo.engine.sdk.async.NotFoundException;
import com.evrizo.engine.sdk.async.TimeoutException;
import com.evrizo.engine.sdk.async.UnknownException;

/**
 * Turns the result code of a failed engine transaction, an HTTP status, into the SDK's exception.
 */
public final class AsyncExceptionFactory {
    private AsyncExceptionFactory() {
    }

    public static Throwable fromResultCode(int resultCode) {
        String message = "Result code " + resultCode;
        switch (resultCode) {
            case 400:
                return new BadRequestException(message);
            case 401:
                return new AuthenticationException(message);
            case 403:
                return new AuthorizationException(message);
            case 404:
                return new NotFoundException(message);
            case 408:
            case 504:
                return new TimeoutException(message);
            default:
                return resultCode >= 500 ? new FatalException(message) : new UnknownException(message);
        }
    }
}
