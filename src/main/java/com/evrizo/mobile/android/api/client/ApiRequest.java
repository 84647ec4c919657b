/*
 * Bundles what an API call needs (the session credentials, a cache configuration and a Volley
 * request queue), all set once by the constructor and only read afterwards through getters. Being
 * abstract, it is used through subclasses.
 */
package com.evrizo.mobile.android.api.client;

import com.android.volley.RequestQueue;
import com.evrizo.mobile.android.api.request.CacheConfig;

public abstract class ApiRequest {

    private CacheConfig request;
    private SessionCredentials credentials;
    private RequestQueue volleyRequest;

    public ApiRequest(SessionCredentials credentials, CacheConfig request,
                      RequestQueue volleyRequest) {
        this.credentials = credentials;
        this.request = request;
        this.volleyRequest = volleyRequest;
    }

    public CacheConfig getRequest() {
        return request;
    }

    public SessionCredentials getCredentials() {
        return credentials;
    }

    public RequestQueue getVolleyRequest() {
        return volleyRequest;
    }


}
