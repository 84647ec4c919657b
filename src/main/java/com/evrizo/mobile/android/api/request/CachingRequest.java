/*
 * Volley request that hands results to its own listeners and replaces the server's cache lifetimes
 * with the soft and hard TTLs given at construction. parseNetworkResponse builds the cache entry
 * that subclasses reuse, and addMarker follows Volley's pipeline markers so callers can tell
 * whether the latest delivery came from cache. Each request sends an Accept header for JSON.
 */
package com.evrizo.mobile.android.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class CachingRequest<T> extends Request<T> {

    /**
     * The constructor always overwrites these field defaults of 3 minutes (180000 ms) and 24 hours
     * (86400000 ms) with its arguments.
     */
    private long softTtl = 3 * 60 * 1000;
    private long hardTtl = 24 * 60 * 60 * 1000;
    private boolean fromCache = false;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    private final Map<String, String> headers = new HashMap<String, String>();

    public CachingRequest(int method, String url,
                          Response.Listener<T> listener, Response.ErrorListener errorListener, long softTtl, long hardTtl) {
        super(method, url, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
        this.softTtl = softTtl;
        this.hardTtl = hardTtl;
        headers.put("Accept", "application/json");
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        // Volley's cache dispatcher adds cache-hit and its network dispatcher adds
        // network-http-complete; the flag keeps whichever came last, so it is only meaningful when
        // read during delivery.
        if (tag.equals("cache-hit")) {
            fromCache = true;
        } else if (tag.equals("network-http-complete")) {
            fromCache = false;
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    public boolean isFromCache() {
        return fromCache;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // parseCacheHeaders returns null when the server's headers forbid caching, so a blank
        // entry is made to still cache the body under the local TTLs.
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            entry = new Cache.Entry();
        }

        long now = System.currentTimeMillis();

        // Volley treats an entry as needing a refresh once softTtl has passed and as expired once
        // ttl has passed; e.g. now=0 with a soft TTL of 180000 ms and a hard TTL of 86400000 ms
        // means a refresh after 3 minutes and expiry after 24 hours.
        long softExpire = now + softTtl;
        long ttl = now + hardTtl;

        // The body and the locally computed lifetimes overwrite whatever parseCacheHeaders derived
        // from the server's headers.
        entry.data = response.data;
        entry.softTtl = softExpire;
        entry.ttl = ttl;

        // Build Cache Control headers
        Map<String, String> headers = response.headers;
        String dateStr = headers.get("Date");
        if (dateStr != null)
            entry.serverDate = HttpHeaderParser.parseDateAsEpoch(dateStr);
        // Last-Modified is kept so Volley can revalidate the entry with a conditional request.
        String lm = headers.get("Last-Modified");
        if (lm != null)
            entry.lastModified = HttpHeaderParser.parseDateAsEpoch(lm);
        entry.responseHeaders = headers;

        // The raw network response is delivered as the result; subclasses reuse its cache entry
        return Response.success((T) response, entry);
    }
}
