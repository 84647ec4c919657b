/*
 * Generic callback that delivers a successful result of type E.
 */
package com.evrizo.mobile.android;

public interface ResultCallback<E> {

    public void onSuccess(E object);
}
