/*
 * Exposes the contacts REST endpoints as RxJava observables backed by a Volley request queue. Each
 * method returns an Observable whose subscribe builds one Volley request and adds it to the queue,
 * so every subscription sends a new request, and the listeners forward results and errors to the
 * emitter. Reads use GsonRequest with the shared TTL settings. The add and delete calls invalidate
 * the cached unfiltered search list so the next read refreshes it. EndpointUris derives every URL
 * from ServerUrls and falls back to Uri.EMPTY when no base URI is available.
 */
package com.evrizo.mobile.android.contacts2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.api.client.ApiRequest;
import com.evrizo.mobile.android.api.client.CachedRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.api.client.SessionCredentials;
import com.evrizo.mobile.android.api.request.CacheConfig;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.api.request.GsonRequest;
import com.evrizo.mobile.android.api.request.CachingRequest;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;
import com.evrizo.mobile.android.logging.Logger2;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsRemoteManager extends ApiRequest {

    /**
     * Created lazily by getInstance and then reused.
     */
    private static ContactsRemoteManager instance;
    private final EndpointUris uris = new EndpointUris();

    public ContactsRemoteManager(SessionCredentials sessionCredentials, CacheConfig cacheConfig, RequestQueue requestQueue) {
        super(sessionCredentials, cacheConfig, requestQueue);
    }

    /**
     * The first call builds the instance from the given context's request queue; later calls
     * return that instance and ignore their context.
     */
    public static ContactsRemoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsRemoteManager(new DefaultSessionCredentials(), new CachedRequest(), RequestQueueProvider.getInstance(context).getRequestQueue());
        }
        return instance;
    }


    // public api


    public Observable<Object> addContact(final ContactDTO contact) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {

                // Sends a PUT to the contact's own path, e.g. <base>/123 for id 123. On success it
                // marks the cached unfiltered search list for refresh.
                CachingRequest<Object> r = new CachingRequest<Object>(Request.Method.PUT, uris.buildPath(contact.getId()).toString(), new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        getVolleyRequest().getCache().invalidate(uris.buildSearchUri(null).toString(), false);
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.onError(error);
                    }
                }, 0, 0) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // The body is the fixed text "add" in the platform default charset, and
                        // the contact is identified only by the URL.
                        String payload = "add";
                        return payload.getBytes();
                    }
                };
                getVolleyRequest().add(r);
            }
        });

    }

    public Observable<List<ContactDTO>> getContactList(final String query, boolean refresh) {
        if (refresh) {
            // Invalidation happens when the method is called, not when the observable is
            // subscribed. Passing false only marks the entry for refresh and does not fully expire
            // it.
            invalidateCache(query, false);
        }

        return Observable.create(new ObservableOnSubscribe<List<ContactDTO>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<ContactDTO>> emitter) throws Exception {

                Class<ContactSearchResult> clazz = ContactSearchResult.class;
                // This URI is also the Volley cache key that is looked up after the response.
                final String uri = uris.buildSearchUri(query).toString();
                GsonRequest<ContactSearchResult> r = new GsonRequest<ContactSearchResult>(Request.Method.GET, uri, clazz, new Response.Listener<ContactSearchResult>() {
                    @Override
                    public void onResponse(ContactSearchResult response) {
                        // A null parsed response still yields an empty list, so subscribers
                        // receive one item per delivered response.
                        if (response != null) {
                            emitter.onNext(response.getContacts());
                            Logger2.log("ContactsManager", "getContactList onNext " + response.getContacts().size());
                        } else {
                            Logger2.log("ContactsManager", "getContactList onNext , sending empty list");
                            emitter.onNext(new ArrayList<ContactDTO>());
                        }
                        Cache.Entry entry = getVolleyRequest().getCache().get(uri);
                        // Volley delivers a cached entry that needs refresh as an intermediate
                        // response and then delivers the network response. In that case the stream
                        // stays open and this listener can emit twice. It completes when there is
                        // no cache entry, the entry is fresh, or defaultTtl is 0.
                        if (entry == null || !entry.refreshNeeded() || getRequest().defaultTtl == 0) {
                            // not TTL refresh type or second (TTL) refresh response
                            Logger2.log("ContactsManager", "onComplete");
                            emitter.onComplete();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.onError(error);
                    }
                }, getRequest().defaultTtl, getRequest().maxStale);
                getVolleyRequest().add(r);
            }
        });
    }

    /**
     * Same as getContactList but emits the whole result object; a null result emits an empty one.
     */
    public Observable<ContactSearchResult> getContact(final String query, boolean refresh) {
        if (refresh) {
            invalidateCache(query, false);
        }

        return Observable.create(new ObservableOnSubscribe<ContactSearchResult>() {
            @Override
            public void subscribe(final ObservableEmitter<ContactSearchResult> emitter) throws Exception {

                Class<ContactSearchResult> clazz = ContactSearchResult.class;
                final String uri = uris.buildSearchUri(query).toString();
                GsonRequest<ContactSearchResult> r = new GsonRequest<ContactSearchResult>(Request.Method.GET, uri, clazz, new Response.Listener<ContactSearchResult>() {
                    @Override
                    public void onResponse(ContactSearchResult response) {
                        // Unlike getContactList, the emitted result's contact list may itself be
                        // null, so the size is logged only when it is present.
                        emitter.onNext(response != null ? response : new ContactSearchResult());
                        if (response != null && response.getContacts() != null) {
                            Logger2.log("ContactsManager", "onNext " + response.getContacts().size());
                        }
                        Cache.Entry entry = getVolleyRequest().getCache().get(uri);
                        // Uses the same completion rule as getContactList: a refresh-needed cache
                        // entry keeps the stream open for the network response.
                        if (entry == null || !entry.refreshNeeded() || getRequest().defaultTtl == 0) {
                            // not TTL refresh type or second (TTL) refresh response
                            Logger2.log("ContactsManager", "onComplete");
                            emitter.onComplete();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.onError(error);
                    }
                }, getRequest().defaultTtl, getRequest().maxStale);
                getVolleyRequest().add(r);
            }
        });
    }

    /**
     * Builds the same key as the search requests, so a null or empty query targets the unfiltered
     * list. callBack is passed as Volley's fullExpire flag: true expires the entry outright, and
     * false only forces a refresh.
     */
    public void invalidateCache(final String query, final boolean callBack) {
        final Uri uri = uris.buildSearchUri(query);
        if (uri != null) {
            getVolleyRequest().getCache().invalidate(uri.toString(), callBack);
        }
    }

    public Observable<Object> deleteContact(final ContactDTO contact) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {

                // Sends a DELETE to the contact's path; success also marks the unfiltered search
                // list for refresh.
                CachingRequest<Object> r = new CachingRequest<Object>(Request.Method.DELETE, uris.buildPath(contact.getId()).toString(), new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        getVolleyRequest().getCache().invalidate(uris.buildSearchUri(null).toString(), false);
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.onError(error);
                    }
                }, 0, 0);
                getVolleyRequest().add(r);
            }
        });
    }
    
    public Observable<JSONObject> updateContactStatus(final String contactId, final ContactDTO.ContactCategory contactStatus) {
        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
                final JSONObject jsonMessage = new JSONObject();
                try {
                	// The body is a JSON object holding the category's name() under the key
                	// contactStatus.
                	jsonMessage.put("contactStatus", contactStatus.name());
                } catch (JSONException e) {
                	e.printStackTrace();
                }

                // Posts to the update endpoint with the contact id appended, not to the list path
                // that add and delete use.
                JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, uris.buildAppPath(contactId).toString(), jsonMessage, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A ParseError, raised when the reply body cannot be parsed as a JSON
                        // object (an empty body, for instance), ends the stream normally with no
                        // item. Other errors are passed on.
                        if (error instanceof ParseError) {
                            emitter.onComplete();
                        } else {
                            emitter.onError(error);
                        }
                    }
                });
                getVolleyRequest().add(r);
            }
        });
    }


    /**
     * Builds every endpoint URI; when ServerUrls returns null, each builder returns Uri.EMPTY
     * instead.
     */
    private class EndpointUris {
        Uri getBaseUri() {
            return ServerUrls.contactsListUri();
        }

        public Uri buildPath(String path) {
            Uri uri = getBaseUri();
            // appendPath encodes the id as a single path segment, so id 42 gives <base>/42.
            return uri == null ? Uri.EMPTY : uri.buildUpon().appendPath(path).build();
        }

        public Uri buildSearchUri(String query) {
            Uri uri = getBaseUri();
            if (uri == null) {
                return Uri.EMPTY;
            }
            // A null or empty query leaves the base URI unchanged. Query "ann" gives
            // <base>?query=ann, while null and "" both give <base> and share one cache key.
            if (!TextUtils.isEmpty(query)) {
                uri = uri.buildUpon().appendQueryParameter("query", query).build();
            }
            return uri;
        }

        public Uri buildAppPath(String path) {
            Uri uri = ServerUrls.contactsUpdateUri();
            return uri == null ? Uri.EMPTY : uri.buildUpon().appendPath(path).build();
        }
    }
}
