/*
 * Deferred work: execute starts it and returns an untyped handle object.
 */
package com.evrizo.engine.sdk.async;

public interface AsyncExecution<T> {
    Object execute();
}
