/*
 * Sends a recording action for one call as a POST to that call's recording URL, with the action
 * name as the last path segment and a JSON body holding the state token. A shared instance,
 * created lazily and built on the base API request class, queues the request. sendRecordingAction
 * returns a cold Observable: nothing is sent until subscription, and each subscription builds and
 * queues a new Volley request. The stream never emits an item. It completes on any response and
 * fails on a Volley error. The parsed CTICallDTO response is only logged.
 */
package com.evrizo.mobile.android.cti.recordings;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.api.client.ApiRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.api.client.SessionCredentials;
import com.evrizo.mobile.android.api.request.CacheConfig;
import com.evrizo.mobile.android.api.request.GsonRequest2;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingsDTO;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class CtiCallsManager extends ApiRequest {

  /**
   * Set by the first getInstance call and never reset in this class, so later calls share its
   * credentials, cache settings and queue.
   */
  private static CtiCallsManager instance;

  /**
   * Builds recording URLs for one call id. The base URI comes from ServerUrls, and buildActionUrl
   * appends the action as one more encoded path segment. For an action a, the result is the base
   * URI followed by /a.
   */
  private class CallRecordingUrlBuilder{
    private String callId;

    public CallRecordingUrlBuilder(String callId) {
      this.callId = callId;
    }

    public Uri getBaseUrl(){
      return ServerUrls.callRecordingV1Uri(callId);
    }

    Uri buildActionUrl(String action){
      return getBaseUrl().buildUpon().appendPath(action).build();
    }
  }

  public CtiCallsManager(@NonNull SessionCredentials credentials, @NonNull CacheConfig cacheConfig, @NonNull RequestQueue requestQueue) {
    super(credentials, cacheConfig, requestQueue);
  }

  /**
   * The first call builds the instance from DefaultSessionCredentials, a CacheConfig with zero
   * default TTL and zero max stale, and the context's request queue. Later calls ignore the
   * context and return that same instance.
   */
  public static CtiCallsManager getInstance(Context context) {
    if (instance == null) {
      CacheConfig config = new CacheConfig();
      config.setDefaultTtl(0l);
      config.setMaxStale(0l);
      instance = new CtiCallsManager(new DefaultSessionCredentials(), config,
              RequestQueueProvider.getInstance(context).getRequestQueue());
    }

    return instance;
  }

  /**
   * The URL and body are built inside subscribe, so each subscription reads the current server
   * URLs and may send the request again.
   */
  public Observable<CallRecordingsDTO> sendRecordingAction(String callId, String action, String
          stateToken) {
    return Observable.create(new ObservableOnSubscribe<CallRecordingsDTO>() {
      @Override
      public void subscribe(ObservableEmitter<CallRecordingsDTO> emitter) throws Exception {
        String uri = new CallRecordingUrlBuilder(callId).buildActionUrl(action).toString();
        JSONObject jsonObject = new JSONObject();
        // With Android's org.json, putting a null stateToken removes the key, so the body becomes
        // {}.
        jsonObject.put("stateToken",stateToken);
        // The body is serialized once, so getBody hands Volley the same bytes every time it asks.
        String jsonBody = jsonObject.toString();
        GsonRequest2<CTICallDTO> request = new GsonRequest2<CTICallDTO>(
                Request.Method.POST,
                uri,
                CTICallDTO.class,
                new Response.Listener<CTICallDTO>() {
                  @Override
                  public void onResponse(@Nullable CTICallDTO response) {
                    // A null response is not treated as an error: the stream still completes, only
                    // without the debug log.
                    if (response != null){
                      Logger2.debug(LOG_TAG,"CTICallRecordingResponse: "+ "callId: "+callId+" action: "+action);
                    }
                    emitter.onComplete();
                  }
                }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            Logger2.error(LOG_TAG, "error getCallRecordings ");
            if(error!=null) {
              Logger2.error(LOG_TAG, "error getCallRecordings " + error.getMessage());
            }
            // tryOnError drops the error when the subscriber has already disposed, instead of
            // sending it to the global RxJava handler.
            emitter.tryOnError(error);
          }
        }){

          // getBody and getBodyContentType are overridden as a pair, so the UTF-8 JSON bytes go
          // out labelled as application/json.
          @Override
          public byte[] getBody() throws AuthFailureError {
            return jsonBody.getBytes(StandardCharsets.UTF_8);
          }

          @Override
          public String getBodyContentType() {
            return "application/json";
          }
        };
        // The request goes onto the queue held by the base class. Disposing the Observable does
        // not remove it from that queue in this code.
        getVolleyRequest().add(request);
      }
    });
  }

  private static final String LOG_TAG = "CTICallsManager";

}
