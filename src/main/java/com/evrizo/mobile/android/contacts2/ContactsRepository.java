/*
 * Wraps Volley requests to the contacts service as RxJava Observables: contact info, contact
 * image, presence and vcard. Each request is built when subscribed and added to the queue that
 * ApiRequest provides. All URLs come from the inner builder as base/{id}/{method}, with an
 * optional "ver" query that gives each image or vcard version its own cache key. JSON fetches
 * complete only once the cache holds a usable entry for their URL, so they may emit a cached and
 * then a refreshed value. The image request writes its own cache entry lasting maxStale.
 * forceRefresh, invalidateContact and getContactByNumber work directly on the same cache keys that
 * fetchContact uses.
 */
package com.evrizo.mobile.android.contacts2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.api.client.ApiRequest;
import com.evrizo.mobile.android.api.client.CachedRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.api.client.SessionCredentials;
import com.evrizo.mobile.android.api.request.CacheConfig;
import com.evrizo.mobile.android.api.request.GsonRequest;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ContactsRepository extends ApiRequest {

    /**
     * Builds every URL and cache key; a fetch and an invalidation of the same contact match only
     * because both go through this builder.
     */
    private ContactsUrlBuilder urlBuilder = new ContactsUrlBuilder();

    private static ContactsRepository instance;

    /**
     * Lazily creates the shared instance; only the first caller's context selects the
     * RequestQueue.
     */
    public static ContactsRepository getInstance(Context applicationContext) {
        if (instance == null) {

            instance = new ContactsRepository(
                    new DefaultSessionCredentials(),
                    new CachedRequest(),
                    RequestQueueProvider.getInstance(applicationContext).getRequestQueue()
            );
        }
        return instance;
    }

    public ContactsRepository(SessionCredentials s, CacheConfig r, RequestQueue q) {
        super(s, r, q);
    }

    public Observable<ContactDTO> fetchContact(final String id, final boolean forceRefresh) {
        // Runs when fetchContact is called, not on subscription. Volley's invalidate(key, false)
        // clears only the soft ttl, so the cached copy can still be delivered while a network
        // refresh is made.
        if (forceRefresh == true) {
            // forced refresh, invalidate cached API response
            getVolleyRequest().getCache().invalidate(urlBuilder.buildPath(id, "").toString(), false);
        }
        return Observable.create( new ObservableOnSubscribe<ContactDTO>() {

            @Override
            public void subscribe(final ObservableEmitter<ContactDTO> emitter) throws Exception {
                // Computed once so the cache lookup in onResponse uses exactly the request's key.
                final String url = urlBuilder.buildPath(id, "").toString();
                GsonRequest request = new GsonRequest<ContactDTO>(
                        Request.Method.GET,
                        url,
                        ContactDTO.class,
                        new Response.Listener<ContactDTO>() {
                            @Override
                            public void onResponse(ContactDTO response) {
                                emitter.onNext(response);

                                // on a NetworkRequest with Cache, this method gets called
                                // by volley after returning from cache.

                                Cache.Entry entry = getVolleyRequest().getCache().get(url);
                                if (
                                        // check if a cache entry exists ...
                                        entry != null
                                                && (

                                                entry.isExpired() == false
                                                        || getRequest().defaultTtl == 0 // 0 means expired right away
                                        )

                                ) {
                                    // Completes when the URL has a cache entry whose hard ttl has
                                    // not passed, or when defaultTtl is 0. A response with no
                                    // cache entry, or with an expired entry while defaultTtl is
                                    // greater than 0, leaves the stream open for a further
                                    // delivery.
                                    emitter.onComplete();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // tryOnError drops the error instead of sending it to RxJava's
                                // global handler once the subscriber has disposed or the stream
                                // has ended.
                                emitter.tryOnError(error);
                            }
                        },
                        getRequest().defaultTtl, // cache config
                        getRequest().maxStale // cache config
                );

                // Volley may answer from its cache or the network; the Observable is not tied to
                // the request, so disposing does not remove it from the queue.
                getVolleyRequest().add(request);
            }
        });
    }

    /**
     * Has no forceRefresh; a new imageVersion changes the URL and so the cache key, which makes
     * Volley fetch the new image.
     */
    public Observable<Bitmap> fetchContactImage(final String id, final String imageVersion) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {

                ImageRequest request = new ImageRequest(
                        urlBuilder.buildImageUri(id, imageVersion).toString(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // Emits exactly one bitmap and completes, which is what lets
                                // ContactsLoader's zip produce a single result per contact.
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        },
                        //maxWidth 0 means do not resize
                        0,
                        //maxHeight
                        0,
                        ImageView.ScaleType.CENTER_INSIDE,
                        Bitmap.Config.ARGB_8888,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Returning here signals nothing, so the stream neither errors nor
                                // completes and ContactsLoader's onErrorReturnItem fallback does
                                // not run.
                                if (error instanceof AuthFailureError) {
                                    // AuthFailureError is not propagated
                                    return;
                                }
                                try {
                                    // A missing networkResponse throws a NullPointerException,
                                    // which is caught below and the error is delivered while
                                    // still subscribed.
                                    if( error.networkResponse.statusCode == 404 ){
                                        // 404: deliver the error only while still subscribed
                                        if( !emitter.isDisposed() ) {
                                            emitter.tryOnError(error);
                                        }
                                    } else {
                                        // Unlike tryOnError, onError after disposal hands the
                                        // error to RxJava's global error handler.
                                        emitter.onError(error);
                                    }
                                } catch( NullPointerException npe) {
                                    // no network response to inspect
                                    emitter.tryOnError(error);
                                }
                            }
                        }
                ) {
                    @Override
                    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                        // Replaces Volley's header-derived caching: ttl and softTtl are both set
                        // to now + maxStale (maxStale is treated as milliseconds). With maxStale =
                        // 60000, the image is served from cache without contacting the server for
                        // one minute. Because ttl equals softTtl, there is no stage where a stale
                        // copy is served during a refresh.
                        try {
                            // override to store our own cache entry for the image
                            Response<Bitmap> superAndCo = super.parseNetworkResponse(response);
                            if (superAndCo.isSuccess() == true) {
                                Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                                // Volley's parser returns null when response headers forbid
                                // caching, so a fresh entry is created and the image is cached
                                // anyway.
                                if (entry == null) {
                                    entry = new Cache.Entry();
                                }

                                final long now = System.currentTimeMillis();

                                final long expireInMillis = now + getRequest().maxStale;

                                long softTtl = now + getRequest().maxStale;
                                long ttl = expireInMillis;

                                entry.data = response.data;
                                entry.ttl = ttl;
                                entry.softTtl = softTtl;
                                String headerValue;
                                // Date and Last-Modified are copied so Volley can send conditional
                                // request headers when the entry is later refreshed.
                                headerValue = response.headers.get("Date");
                                if (headerValue != null) {
                                    entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                                }
                                headerValue = response.headers.get("Last-Modified");
                                if (headerValue != null) {
                                    entry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                                }
                                entry.responseHeaders = response.headers;

                                // Rewraps the same bitmap with the custom entry so Volley stores
                                // that entry under this request's cache key.
                                superAndCo = Response.success(
                                        superAndCo.result,
                                        entry);
                            }
                            return superAndCo;
                        } catch(NullPointerException e){
                            return Response.error(new ParseError(e));
                        }
                    }
                };

                getVolleyRequest().add(request);
            }
        }
        );
    }


    /**
     * Presence is invalidated with fullExpire = true, clearing the hard ttl as well, so a forced
     * refresh never delivers the cached presence and waits for the network.
     */
    public Observable<PresenceDTO> fetchPresence(final String id, final boolean forceRefresh) {
        if (forceRefresh == true) {
            // forced refresh, invalidate cached API response
            getVolleyRequest().getCache().invalidate(urlBuilder.buildPresenceUri(id).toString(), true);
        }
        return Observable.create( new ObservableOnSubscribe<PresenceDTO>() {

            @Override
            public void subscribe(final ObservableEmitter<PresenceDTO> emitter) throws Exception {
                // Builds the same base/{id}/presence shape as buildPath would, with its own null
                // check on the base URI.
                final String url = urlBuilder.buildPresenceUri(id).toString();
                GsonRequest request = new GsonRequest<PresenceDTO>(
                        Request.Method.GET,
                        url,
                        PresenceDTO.class,
                        new Response.Listener<PresenceDTO>() {
                            @Override
                            public void onResponse(PresenceDTO response) {
                                emitter.onNext(response);

                                // on a NetworkRequest with Cache, this method gets called
                                // by volley after returning from cache.

                                Cache.Entry entry = getVolleyRequest().getCache().get(url);
                                if (
                                        // check if a cache entry exists ...
                                        entry != null
                                                && (

                                                entry.isExpired() == false
                                                        || getRequest().defaultTtl == 0 // 0 means expired right away
                                        )

                                ) {
                                    // Same completion rule as fetchContact: completes only when a
                                    // cache entry exists that is unexpired, or when defaultTtl is
                                    // 0.
                                    emitter.onComplete();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                emitter.tryOnError(error);
                            }
                        },
                        getRequest().defaultTtl, // cache config
                        getRequest().maxStale // cache config
                );

                getVolleyRequest().add(request);
            }
        });


    }

    /**
     * Not invalidated here; a changed vcardVersion yields a different URL and cache key instead.
     */
    public Observable<VcardDTO> fetchVcard(final String id, final String vcardVersion) {
        return Observable.create( new ObservableOnSubscribe<VcardDTO>() {

            @Override
            public void subscribe(final ObservableEmitter<VcardDTO> emitter) throws Exception {
                final String url = urlBuilder.buildVcardUri(id, vcardVersion).toString();
                GsonRequest request = new GsonRequest<VcardDTO>(
                        Request.Method.GET,
                        url,
                        VcardDTO.class,
                        new Response.Listener<VcardDTO>() {
                            @Override
                            public void onResponse(VcardDTO response) {
                                emitter.onNext(response);

                                // on a NetworkRequest with Cache, this method gets called
                                // by volley after returning from cache.

                                Cache.Entry entry = getVolleyRequest().getCache().get(url);
                                if (
                                        // check if a cache entry exists ...
                                        entry != null
                                                && (

                                                entry.isExpired() == false
                                                        || getRequest().defaultTtl == 0 // 0 means expired right away
                                        )

                                ) {
                                    emitter.onComplete();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                emitter.tryOnError(error);
                            }
                        },
                        getRequest().maxStale, // cache config
                        getRequest().maxStale // cache config
                );

                getVolleyRequest().add(request);
            }
        });
    }

    /**
     * Runs on AsyncTask's background executor and returns at once, so a fetch started right after
     * may still see the old entry. Soft invalidation means the next fetchContact can deliver the
     * cached copy while revalidating.
     */
    public void invalidateContact(final String id) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                getVolleyRequest().getCache().invalidate(urlBuilder.buildPath(id, "").toString(), false);

            }
        });
    }

    /**
     * The contact with that address as last fetched by fetchContact, read from the response cache
     * without a request; null when it was never fetched.
     */
    public ContactDTO getContactByNumber(String address) {
        // Uses fetchContact's key, so address must be the same id string that fetchContact was
        // called with.
        Cache.Entry entry = getVolleyRequest().getCache().get(urlBuilder.buildPath(address, "").toString());
        if (entry == null || entry.data == null) {
            return null;
        }
        // Decodes the cached body as UTF-8 JSON with a new Gson; malformed data makes Gson throw
        // to the caller.
        return new com.google.gson.Gson().fromJson(new String(entry.data, java.nio.charset.StandardCharsets.UTF_8), ContactDTO.class);
    }

    private class ContactsUrlBuilder {
        public Uri getBaseUri() {
            return ServerUrls.contactsInfoUri();
        }

        /**
         * Produces base/{id}/{method} with each segment percent-encoded, for example id "a b"
         * gives base/a%20b/image; returns Uri.EMPTY when no contacts base URI is configured.
         */
        Uri buildPath(String id, String method) {
            Uri baseUri = getBaseUri();
            if( baseUri == null ){
                return Uri.EMPTY;
            }
            return baseUri.buildUpon()
                    .appendPath(id)
                    .appendPath(method)
                    .build();
        }

        /**
         * The "ver" query is added only for a non-empty version. ContactsLoader always passes a
         * non-empty string, so id 42 with version 3 gives base/42/image?ver=3.
         */
        Uri buildImageUri(String id, String imageVersion) {
            if (TextUtils.isEmpty(imageVersion) == false) {
                return buildPath(id, "image")
                        .buildUpon()
                        .appendQueryParameter("ver", imageVersion)
                        .build();
            } else {
                return buildPath(id, "image");
            }
        }

        Uri buildPresenceUri(String id) {
            Uri baseUri = ServerUrls.contactsInfoUri();
            if( baseUri == null ){
                return Uri.EMPTY;
            }
            return baseUri.buildUpon()
                    .appendPath(id)
                    .appendPath("presence")
                    .build();
        }

        /**
         * Same rule as images: base/{id}/vcard, plus ?ver=<version> when a version is given, so
         * each version is cached separately.
         */
        Uri buildVcardUri(String id, String vcardVersion) {
            if (TextUtils.isEmpty(vcardVersion) == false) {
                return buildPath(id, "vcard")
                        .buildUpon()
                        .appendQueryParameter("ver", vcardVersion)
                        .build();
            } else {
                return buildPath(id, "vcard");
            }
        }
    }
}
