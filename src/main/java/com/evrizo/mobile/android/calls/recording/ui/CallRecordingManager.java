/*
 * Talks to the call-recording server endpoints through Volley and wraps each request in an RxJava
 * Observable that sends nothing until it is subscribed. One shared instance is built lazily with
 * the app-wide request queue. The inner URL helper derives the list and update addresses from a
 * single base URI. fetchRecordings loads the recording list and setRecordingState posts a state
 * change for one recording. The callback overload adapts that Observable to the
 * CallRecordingActions interface that the view holder calls.
 */
package com.evrizo.mobile.android.calls.recording.ui;

import android.content.Context;
import android.net.Uri;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.api.request.CacheConfig;
import com.evrizo.mobile.android.api.request.GsonRequest2;
import com.evrizo.mobile.android.api.request.JsonBodyRequest;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.api.client.ApiRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.api.client.SessionCredentials;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingsDTO;

import com.evrizo.mobile.android.SimpleCallback;
import com.evrizo.mobile.android.ui.viewmodels.CallRecordingActions;
import org.json.JSONObject;

public class CallRecordingManager extends ApiRequest implements CallRecordingActions {

    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    private static CallRecordingManager instance;

    /**
     * Only the first call's context is used to reach the request queue; later calls return the
     * existing instance and ignore their argument.
     */
    public static CallRecordingManager getInstance(Context context) {
        if (instance == null) {
            CacheConfig cacheConfig = new CacheConfig();
            cacheConfig.setDefaultTtl(0L);
            cacheConfig.setMaxStale(0L);
            instance = new CallRecordingManager(new DefaultSessionCredentials(), cacheConfig, RequestQueueProvider.getInstance(context).getRequestQueue());
        }
        return instance;
    }

    private CallRecordingUrls urls = new CallRecordingUrls();

    /**
     * Builds endpoint URIs by appending path segments to the server's call-recording base URI. The
     * list URI gets the single segment list. The update URI gets update followed by the recording
     * id as its own segment.
     */
    private class CallRecordingUrls {

        Uri getListUri() {
            return buildUri( "list" ).buildUpon().build();
        }

        Uri getUpdateUri( String recodingID ) {
            return buildUri( "update" ).buildUpon().appendPath(recodingID).build();
        }

        public Uri getBaseUri(){
            return ServerUrls.callRecordingUri();
        }

        /**
         * When no base URI is configured, this returns Uri.EMPTY rather than null, so callers can
         * still call buildUpon and toString on the result.
         */
        Uri buildUri( String endpoint ) {
            Uri url = getBaseUri();
            if ( url == null ) {
                return Uri.EMPTY;
            }
            return url.buildUpon().appendPath( endpoint ).build();
        }

    }

    private CallRecordingManager(SessionCredentials sessionCredentials, CacheConfig cacheConfig, RequestQueue requestQueue) {
        super(sessionCredentials, cacheConfig, requestQueue);
    }

    /**
     * Each new subscriber triggers a separate request. A success emits exactly one
     * CallRecordingsDTO and then completes.
     */
    public io.reactivex.Observable<CallRecordingsDTO> fetchRecordings() {

        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<CallRecordingsDTO>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<CallRecordingsDTO> emitter) throws Exception {

                GsonRequest2<CallRecordingsDTO> request =
                        new GsonRequest2<CallRecordingsDTO>(
                                0,
                                urls.getListUri().toString(),
                                CallRecordingsDTO.class,
                                new Response.Listener<CallRecordingsDTO>() {
                                    @Override
                                    public void onResponse(CallRecordingsDTO response) {
                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // The null check only guards the log line; the error is
                                        // still passed on. tryOnError drops it quietly if the
                                        // subscriber has already disposed, instead of routing it
                                        // to RxJava's global error handler.
                                        if (error != null) {
                                            Logger2.error("CallsManager", "error getCallRecordings " + error.getMessage());
                                        }
                                        emitter.tryOnError(error);
                                    }
                                });

                getVolleyRequest().add(request);
            }
        });

    }

    /**
     * Only the first action is sent and any extra actions are ignored. With no actions, the
     * request goes out without an action parameter. For id 42 and PAUSE, the URI becomes the
     * update URI plus the segment 42 and the query action=PAUSE. The request body is an empty JSON
     * object.
     */
    public io.reactivex.Observable<JSONObject> setRecordingState(final String id, final CallRecordingDTO.RecordingAction... actions) {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<JSONObject> emitter) throws Exception {

                Uri uri = urls.getUpdateUri(id);
                if (actions.length > 0) {
                    String action = actions[0].name();
                    uri = uri.buildUpon().appendQueryParameter("action", action).build();
                    Logger2.info("CallsManager", "setCallRecordingState request recording id : " + id + " , " + action);
                }

                JsonBodyRequest request = new JsonBodyRequest(
                        1,
                        uri.toString(),
                        new JSONObject(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A null body completes without emitting anything, so subscribers
                                // must treat completion, not an item, as success.
                                if (response != null) {
                                    emitter.onNext(response);
                                }
                                emitter.onComplete();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (error != null) {
                                    Logger2.error("CallsManager", "error setCallRecordingState " + error.getMessage());
                                }
                                if (error instanceof ParseError) {
                                    // A response body that cannot be parsed still counts as completion
                                    emitter.onComplete();
                                } else if (!emitter.isDisposed()) {
                                    // A disposed subscriber gets nothing here, so an error with no
                                    // receiver is not raised.
                                    emitter.onError(error);
                                }
                            }
                        });

                getVolleyRequest().add(request);
            }
        });
    }

    /** Sends the action and reports on the main thread whether the phone system took it. */
    @Override
    public void setRecordingState(String recordingId, CallRecordingDTO.RecordingAction action, final SimpleCallback callback) {
        // Wraps the single action in an array, sends it on the io scheduler and delivers results
        // on the main thread. Emitted items are ignored: an error calls onFailure and completion
        // calls onSuccess. Because of this, a response body that raises ParseError is reported to
        // the callback as success.
        setRecordingState(recordingId, new CallRecordingDTO.RecordingAction[] {action})
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> { }, error -> callback.onFailure(), callback::onSuccess);
    }
}
