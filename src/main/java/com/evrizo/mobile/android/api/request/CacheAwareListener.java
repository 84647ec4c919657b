/*
 * Volley listener variant that also learns whether a response came from cache.
 */
package com.evrizo.mobile.android.api.request;

import com.android.volley.Response;

public interface CacheAwareListener<T> extends Response.Listener<T> {
    void onCachedResponse(T response, boolean fromCache);
}
