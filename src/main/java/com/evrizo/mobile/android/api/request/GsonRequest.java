package com.evrizo.mobile.android.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that sends an optional string body as JSON and parses the response with Gson into
 * the class given at construction. It lets CachingRequest compute the cache entry, then swaps the
 * raw result for the parsed object. Delivery goes to CacheAwareListener.onCachedResponse when the
 * listener supports it, so callers learn whether the data came from cache.
 */
public class GsonRequest<T> extends CachingRequest<T> {

    private final Class<T> responseClass;
    private final Map<String, String> headers2;
    /**
     * Kept here because the parent's listener field is private and deliverResponse must test it
     * for CacheAwareListener.
     */
    private final Response.Listener<T> listener3;
    private final Gson gson = new Gson();
    private String requestBody;

    /**
     * Constructor without a body string; getBody then falls back to Volley's default body.
     */
    public GsonRequest(int method, String url, Class<T> responseClass,
                       Response.Listener listener, Response.ErrorListener errorListener, long softTtl, long hardTtl) {
        super(method, url, listener, errorListener, softTtl, hardTtl);
        this.responseClass = responseClass;
        this.headers2 = new HashMap<String, String>();
        headers2.put("Accept", "application/json");
        listener3 = listener;
    }

    public GsonRequest(int method, String url, String requestBody, Class<T> responseClass,
                       Response.Listener listener, Response.ErrorListener errorListener, long softTtl, long hardTtl) {
        super(method, url, listener, errorListener, softTtl, hardTtl);
        this.responseClass = responseClass;
        this.headers2 = new HashMap<String, String>();
        headers2.put("Accept", "application/json");
        listener3 = listener;
        this.requestBody = requestBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    protected void deliverResponse(T response) {
        // Cache-aware listeners get onCachedResponse with the flag from the last Volley marker
        // instead of onResponse; plain listeners only get onResponse.
        if (listener3 instanceof CacheAwareListener) {
            ((CacheAwareListener<T>) listener3).onCachedResponse(response, isFromCache());
        } else {
            listener3.onResponse(response);
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return (requestBody == null) ? super.getBody() : requestBody.getBytes();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers2 != null ? headers2 : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Called first only for its cache entry carrying the local TTLs; its raw value is
        // discarded.
        Response<T> r = super.parseNetworkResponse(response);
        try {
            if (response.data != null) {
                // The charset comes from the Content-Type header and defaults to UTF-8 when none
                // is given.
                String json = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(
                                response.headers, "UTF-8"));

                return Response.success(
                        gson.fromJson(json, responseClass),
                        r.cacheEntry);
            }
            // A response without data becomes a generic VolleyError rather than a null result.
            return Response.error(new VolleyError(""));
        } catch (UnsupportedEncodingException e) {
            // Decoding and JSON syntax failures both reach the error listener as ParseError.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
