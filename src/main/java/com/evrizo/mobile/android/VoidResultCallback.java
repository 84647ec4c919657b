/*
 * ResultCallback with no result value whose subclasses must also handle errors.
 */
package com.evrizo.mobile.android;

public abstract class VoidResultCallback implements ResultCallback<Void> {
    public abstract void onError(Throwable th);
}
