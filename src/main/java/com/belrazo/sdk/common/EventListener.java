/*
 * Single-method callback that delivers one event of type T per call.
 */
package com.belrazo.sdk.common;

/**
 * EventListener interface
 */

public interface EventListener<T> {

    void onEvent(T event);
}
