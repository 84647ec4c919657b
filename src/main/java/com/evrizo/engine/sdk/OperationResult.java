/*
 * Gives a finished operation's outcome as two integer codes, one its HTTP response code.
 */
package com.evrizo.engine.sdk;

public interface OperationResult {

    int getHttpResponseCode();

    int getCurlCode();
}
