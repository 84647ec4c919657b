/*
 * Registers a device for push notifications by sending an HTTP PUT with a JSON body that holds the
 * push URI and a VoIP-call flag to a per-device URL, and exposes the result as a cold Observable.
 * Each subscription builds a new Volley request and queues it. The inner URL helper derives that
 * URL from the VoIP settings root.
 */
package com.evrizo.mobile.android.api.push;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.api.request.CacheConfig;
import com.evrizo.mobile.android.api.request.GsonRequest;
import com.evrizo.mobile.android.api.client.ApiRequest;
import com.evrizo.mobile.android.api.client.SessionCredentials;
import com.evrizo.mobile.android.api.push.model.PushRegistration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

public class PushManager extends ApiRequest {

    private PushUrls urls = new PushUrls();

    public PushManager( SessionCredentials credentials, CacheConfig cacheConfig, RequestQueue requestQueue) {
        super(credentials, cacheConfig, requestQueue);
    }

    /**
     * Sends nothing until subscribed; on success it emits one PushRegistration and completes,
     * otherwise it signals the Volley error.
     */
    public Observable<PushRegistration> registerPush(final String deviceId, final String pnUri, final boolean disableIncomingVoipCall) {
        return Observable.create(new ObservableOnSubscribe<PushRegistration>() {
            @Override
            public void subscribe(final ObservableEmitter<PushRegistration> emitter) throws Exception {
                JSONObject jBody = new JSONObject();
                jBody.put("pn-uri", pnUri);
                jBody.put("disable-incoming-voip-call", disableIncomingVoipCall);
                // Both TTLs are 0, so CachingRequest stamps the cache entry with soft and hard
                // expiry equal to the parse time, e.g. now=1000 gives softTtl=ttl=1000, so any
                // cached copy is already stale.
                GsonRequest<PushRegistration> request = new GsonRequest<PushRegistration>(Request.Method.PUT, urls.buildUri(deviceId).toString(), jBody.toString(), PushRegistration.class, new Response.Listener<PushRegistration>() {
                    @Override
                    public void onResponse(PushRegistration response) {
                        // A null parse result is replaced with an empty PushRegistration, so the
                        // success path emits one item before completing.
                        if (response == null) {
                            emitter.onNext(new PushRegistration());
                        } else {
                            emitter.onNext(response);
                        }

                        emitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // tryOnError drops the error instead of raising it globally when the
                        // subscriber has already disposed.
                        emitter.tryOnError(error);
                    }
                }, 0, 0);
                // Volley calls the listeners later, on its delivery path, not inside subscribe.
                getVolleyRequest().add(request);
            }
        });
    }

    private class PushUrls {
        public Uri getBaseUri() {
            return ServerUrls.voipSettingsUri();
        }

        public Uri buildUri(String deviceId) {
            Uri rootUri = getBaseUri();
            // A null root falls back to Uri.EMPTY instead of throwing; otherwise the device id
            // becomes one encoded path segment, e.g. root path /voip and id abc give /voip/abc.
            return rootUri == null ? Uri.EMPTY : rootUri.buildUpon().appendPath(deviceId).build();
        }
    }
}
