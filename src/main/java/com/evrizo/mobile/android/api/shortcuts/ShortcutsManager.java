/*
 * Lists, creates, updates and deletes presence shortcuts on the server; each call returns a cold
 * Observable that builds and queues one Volley request per subscription. URLs come from the
 * shortcut root, with the shortcut id appended as a path segment for single-item calls. Create,
 * update and delete make one attempt with a 30-second timeout and treat a ParseError as completion
 * with no item; other errors reach the subscriber unless it has disposed. getInstance lazily
 * shares one instance built with default credentials and the app's request queue.
 */
package com.evrizo.mobile.android.api.shortcuts;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.api.request.CacheConfig;
import com.evrizo.mobile.android.api.request.GsonRequest2;
import com.evrizo.mobile.android.api.request.JsonBodyRequest;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.api.client.ApiRequest;
import com.evrizo.mobile.android.api.client.CachedRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.api.client.SessionCredentials;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.shortcuts.model.PresenceShortcuts;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutDTO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ShortcutsManager extends ApiRequest {

    private ShortcutUrls urls = new ShortcutUrls();
    private static ShortcutsManager instance;

    public ShortcutsManager(SessionCredentials credentials, CacheConfig cacheConfig, RequestQueue requestQueue) {
        super(credentials, cacheConfig, requestQueue);
    }

    /**
     * Built on the first call and then reused, so the context passed to later calls is ignored.
     */
    public static ShortcutsManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShortcutsManager(new DefaultSessionCredentials(), new CachedRequest(), RequestQueueProvider.getInstance(context).getRequestQueue());
        }
        return instance;
    }

    /**
     * Emits the parsed shortcuts when the response is non-null, then completes; a null response
     * completes with no item.
     */
    public Observable<PresenceShortcuts> getShortcutsList() {
        return Observable.create(new ObservableOnSubscribe<PresenceShortcuts>() {
            @Override
            public void subscribe(final ObservableEmitter<PresenceShortcuts> emitter) throws Exception {
                String url = urls.getBaseUri().toString();
                Logger2.info("ShortcutsManager", " getShortcutsList " + url);
                GsonRequest2<PresenceShortcuts> getShortcutsRequest = new GsonRequest2<>(Request.Method.GET, url, PresenceShortcuts.class, new Response.Listener<PresenceShortcuts>() {
                    @Override
                    public void onResponse(PresenceShortcuts response) {
                        Logger2.debug("ShortcutsManager", "getShortcuts response " + response);
                        if (response != null) {
                            emitter.onNext(response);
                        }
                        emitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Logger2.error("ShortcutsManager", "error getShortcutsRequest " + error.getMessage());
                        }
                        // tryOnError skips the global error handler when the subscriber has
                        // already disposed.
                        emitter.tryOnError(error);
                    }
                });
                getVolleyRequest().add(getShortcutsRequest);
            }
        });
    }

    /**
     * POSTs the shortcut's JSON to the URL ending in its id and emits the DTO parsed from the
     * reply.
     */
    public Observable<ShortcutDTO> createShortcut(final ShortcutDTO shortcut) {
        return Observable.create(new ObservableOnSubscribe<ShortcutDTO>() {
            @Override
            public void subscribe(final ObservableEmitter<ShortcutDTO> emitter) throws Exception {
                // Serialized once at subscribe time, so later changes to the shortcut object do
                // not alter this request's body.
                final String body = shortcut.toJson();
                String url = urls.buildUri(shortcut.getId()).toString();
                Logger2.info("ShortcutsManager", " createShortcut " + url + " : body : " + body);
                GsonRequest2<ShortcutDTO> createShortcutRequest = new GsonRequest2<ShortcutDTO>(Request.Method.POST, url, ShortcutDTO.class, new Response.Listener<ShortcutDTO>() {
                    @Override
                    public void onResponse(ShortcutDTO response) {
                        Logger2.debug("ShortcutsManager", "createShortcut response " + response);
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Logger2.error("ShortcutsManager", "error createEvent " + error.getMessage());
                        }
                        // A ParseError ends the stream with no item; other errors go to onError
                        // only while the subscriber is still attached, since onError on a disposed
                        // emitter would go to the global handler.
                        if (error instanceof ParseError) {
                            emitter.onComplete();
                        } else if (!emitter.isDisposed()) {
                            emitter.onError(error);
                        }
                    }
                }) {
                    // The constructor call takes no body argument, so the captured JSON string is
                    // supplied here as the request body.
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return body.getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };
                // Each subscription gets its own policy object with the same settings.
                createShortcutRequest.setRetryPolicy(createRetryPolicy());
                getVolleyRequest().add(createShortcutRequest);
            }
        });
    }

    /**
     * PUTs the shortcut to its id URL; unlike create, the JSON is produced each time Volley asks
     * for the body.
     */
    public Observable<ShortcutDTO> updateShortcut(final ShortcutDTO shortcut) {
        return Observable.create(new ObservableOnSubscribe<ShortcutDTO>() {
            @Override
            public void subscribe(final ObservableEmitter<ShortcutDTO> emitter) throws Exception {
                String url = urls.buildUri(shortcut.getId()).toString();
                Logger2.info("ShortcutsManager", " updateShortcut " + url);
                GsonRequest2<ShortcutDTO> updateShortcutRequest = new GsonRequest2<ShortcutDTO>(Request.Method.PUT, url, ShortcutDTO.class, new Response.Listener<ShortcutDTO>() {
                    @Override
                    public void onResponse(ShortcutDTO response) {
                        Logger2.debug("ShortcutsManager", "updateShortcut response " + response);
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Logger2.error("ShortcutsManager", "error updateEvent " + error.getMessage());
                        }
                        if (error instanceof ParseError) {
                            emitter.onComplete();
                        } else if (!emitter.isDisposed()) {
                            emitter.onError(error);
                        }
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // Serialized on each call, so the body reflects the shortcut's state at
                        // the moment the request is sent.
                        return shortcut.toJson().getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };
                updateShortcutRequest.setRetryPolicy(createRetryPolicy());
                getVolleyRequest().add(updateShortcutRequest);
            }
        });
    }

    /**
     * Sends DELETE with an empty JSON object as the request body and emits the server's JSON reply
     * when there is one.
     */
    public Observable<Object> deleteShortcut(final String id) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                String url = urls.buildUri(id).toString();
                Logger2.info("ShortcutsManager", " deleteShortcut " + url);
                JsonBodyRequest deleteShortcutRequest = new JsonBodyRequest(Request.Method.DELETE, url, new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Logger2.debug("ShortcutsManager", " deleteShortcut onResponse " + response);
                        // JsonBodyRequest yields null for an empty reply, so that case completes
                        // with no item.
                        if (response != null) {
                            emitter.onNext(response);
                        }
                        emitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Logger2.error("ShortcutsManager", "error deleteShortcut " + error.getMessage());
                        }
                        // Same error rule as create and update: a ParseError counts as completion.
                        if (error instanceof ParseError) {
                            emitter.onComplete();
                        } else if (!emitter.isDisposed()) {
                            emitter.onError(error);
                        }
                    }
                });
                deleteShortcutRequest.setRetryPolicy(createRetryPolicy());
                getVolleyRequest().add(deleteShortcutRequest);
            }
        });
    }

    private RetryPolicy createRetryPolicy() {
        // A single attempt: initial timeout 30 s (30000 ms), 0 retries and a backoff multiplier of
        // 1.
        return new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, 1f);
    }

    private class ShortcutUrls {
        public Uri getBaseUri() {
            Uri rootUri = getRootUri();
            // A null root falls back to Uri.EMPTY, so callers calling toString get a Uri instead
            // of null.
            return rootUri == null ? Uri.EMPTY : rootUri;
        }

        public Uri buildUri(String shortcutId) {
            Uri rootUri = getRootUri();
            // The id is appended as one encoded path segment, e.g. root path /shortcuts and id 42
            // give /shortcuts/42.
            return rootUri == null ? Uri.EMPTY : rootUri.buildUpon().appendPath(shortcutId).build();
        }

        public Uri getRootUri() {
            return ServerUrls.presenceShortcutUri();
        }
    }
}
