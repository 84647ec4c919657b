/*
 * Fetches the mobile activity configuration from the server as an RxJava Observable of
 * UserConfigResponse, using Volley through the ApiRequest base class. A single shared repository
 * is created on first use with default credentials, cache settings and the app-wide RequestQueue.
 * On each subscription, fetchActivities builds a GsonRequest for the URL produced by the inner
 * builder (the config base URI plus the system locale). It adds an app-version header and a header
 * listing the supported feature names, then enqueues the request. Each parsed response is passed
 * to the subscriber, and the stream completes only when the response cache shows a usable entry
 * for that URL.
 */
package com.evrizo.mobile.android.activityconfig;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.api.client.ApiRequest;
import com.evrizo.mobile.android.api.client.CachedRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.api.client.SessionCredentials;
import com.evrizo.mobile.android.activityconfig.model.UserConfigResponse;
import com.evrizo.mobile.android.api.request.CacheConfig;
import com.evrizo.mobile.android.api.request.GsonRequest;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

public class ActivityConfigRepository extends ApiRequest {
    private static ActivityConfigRepository instance;

    /**
     * Lazily creates the shared instance; only the first caller's context selects the
     * RequestQueue, and later arguments are ignored.
     */
    public static ActivityConfigRepository getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new ActivityConfigRepository(
                    new DefaultSessionCredentials(),
                    new CachedRequest(),
                    RequestQueueProvider.getInstance(applicationContext).getRequestQueue()
            );
        }
        return instance;
    }

    /**
     * The URL is rebuilt on every call, so it reflects the server base URI and system locale at
     * that moment.
     */
    private ActivityConfigUrlBuilder urlBuilder = new ActivityConfigUrlBuilder();
    /**
     * Header names are sent verbatim; the supported-features header carries the comma-separated
     * ActivityFeature names built in getHeaders.
     */
    private static String supportedHeaderName ="X-Evrizo-Supported";
    private static String appInfoHeaderName ="Evrizo-App-Info";

    /**
     * Public so other credentials, cache config or queue can be supplied; getInstance passes the
     * defaults.
     */
    public ActivityConfigRepository(SessionCredentials s, CacheConfig r, RequestQueue q) {
        super(s, r, q);
    }

    /**
     * GET mobile config uri ?lang=<system language>
     */
    public Observable<UserConfigResponse> fetchActivities() {
        // Nothing is sent until subscription, and each subscriber triggers its own request.
        return Observable.create( new ObservableOnSubscribe<UserConfigResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<UserConfigResponse> emitter) throws Exception {

                GsonRequest request = new GsonRequest<UserConfigResponse>(
                        Request.Method.GET,
                        urlBuilder.buildUrl().toString(),
                        UserConfigResponse.class,
                        new Response.Listener<UserConfigResponse>() {
                            @Override
                            public void onResponse(UserConfigResponse response) {
                                // Every delivery is emitted, so a subscriber can see a cached
                                // response and later a network response for the same call.
                                emitter.onNext(response);

                                // on a NetworkRequest with Cache, this method gets called
                                // by volley after returning from cache.

                                if (
                                        // check if a cache entry exists ...
                                        getVolleyRequest().getCache().get( urlBuilder.buildUrl().toString()) != null
                                                && (

                                                getVolleyRequest().getCache().get(urlBuilder.buildUrl().toString()).isExpired() == false
                                                        || getRequest().defaultTtl == 0 // 0 means expired right away
                                        )

                                ) {
                                    // Reached only when a cache entry exists for the URL and
                                    // either its hard ttl has not passed or defaultTtl is 0;
                                    // otherwise the stream stays open for a later delivery. The
                                    // key is rebuilt here from the current locale, so it matches
                                    // the request's key only while the locale is unchanged.
                                    emitter.onComplete();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // tryOnError drops the error instead of routing it to RxJava's
                                // global handler when the subscriber has already disposed or the
                                // stream has terminated.
                                emitter.tryOnError(error);
                            }
                        },
                        getRequest().defaultTtl, // cache config
                        getRequest().maxStale // cache config
                ) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = super.getHeaders();

                        // The app version is read from the application singleton at the moment
                        // headers are requested, not when the request is built.
                        headers.put(appInfoHeaderName, EvrizoUtils.getAppVersion(EvrizoApplication.getInstance()));
                        // The list is written out by hand, so adding an ActivityFeature constant
                        // does not add it here; the value looks like
                        // "mobileVoIP,scheduledPresence,...,mobileVoIPSettings" with no trailing
                        // comma.
                        headers.put(supportedHeaderName
                                , ActivityFeature.mobileVoIP.name() + ","
                                        + ActivityFeature.scheduledPresence.name() + ","
                                        + ActivityFeature.scheduledPresence.name() + ","
                                        + ActivityFeature.acdAttendantGroups.name() + ","
                                        + ActivityFeature.commLog.name() + ","
                                        + ActivityFeature.directoryFields.name() + ","
                                        + ActivityFeature.mobileTransferType.name() + ","
                                        + ActivityFeature.presenceUntilNextWorkingDay.name() + ","
                                        + ActivityFeature.availabilityOverride.name() + ","
                                        + ActivityFeature.diversion.name() + ","
                                        + ActivityFeature.activityDiversion.name() + ","
                                        + ActivityFeature.contactStatus.name() + ","
                                        + ActivityFeature.conference.name() + ","
                                        + ActivityFeature.federatedQueues.name() + ","
                                        + ActivityFeature.httpInitiatedTransfer.name() + ","
                                        + ActivityFeature.contactScheduledPresence.name() + ","
                                        + ActivityFeature.collaboration.name() + ","
                                        + ActivityFeature.miTeamCollaboration.name() + ","
                                        + ActivityFeature.outboundCallerId.name() + ","
                                        + ActivityFeature.groupsCallLog.name() + ","
                                        + ActivityFeature.downloadVoiceMail.name() + ","
                                        + ActivityFeature.groupsCallLogv2.name() + ","
                                        + ActivityFeature.groups.name() + ","
                                        + ActivityFeature.mobileVoIPSettings.name()
                        );
                        return headers;
                    }
                };

                // Nothing cancels this request when the subscriber disposes, so the refresh after
                // a cached response still updates the cache. A late error is then dropped.
                getVolleyRequest().add(request);
            }
        });
    }

    /**
     * Returns Uri.EMPTY instead of null when no config base URI is known, so callers can call
     * toString() without a null check.
     */
    private class ActivityConfigUrlBuilder {
        public Uri buildUrl() {
            Uri baseUri = ServerUrls.mobileConfigUri();
            if( baseUri == null ){
                return Uri.EMPTY;
            }
            // appendQueryParameter percent-encodes the locale, giving a URL such as
            // base?lang=<locale>.
            return baseUri.buildUpon()
                    .appendQueryParameter("lang", EvrizoUtils.getSystemLocale())
                    .build();
        }
    }

    /**
     * Constants are sent by name() in the supported-features header, so renaming one changes what
     * the server receives.
     */
    public enum ActivityFeature {
        commLog,
        mobileTransferType,
        acdAttendantGroups,
        mobileVoIP,
        scheduledPresence,
        presenceUntilNextWorkingDay,
        availabilityOverride,
        diversion,
        activityDiversion,
        contactStatus,
        conference,
        federatedQueues,
        directoryFields,
        httpInitiatedTransfer,
        contactScheduledPresence,
        collaboration,
        miTeamCollaboration,
        outboundCallerId,
        groupsCallLog,
        groupsCallLogv2,
        downloadVoiceMail,
        groups,
        mobileVoIPSettings
    }
}
