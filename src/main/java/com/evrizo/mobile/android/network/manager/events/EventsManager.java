/*
 * Exposes the server's event endpoints as cold RxJava Observables over Volley, through a lazily
 * created shared instance. Each public method builds its URL with the inner EventUrls when
 * subscribed. It then creates a Volley request whose listeners forward results to the emitter, and
 * adds the request to the base class queue. Most URLs sit under the event URI plus the user's
 * domain and user name from ServerUrls, and fall back to Uri.EMPTY when no event URI is set. The
 * JSON-body requests, which are create, delete, update and join, treat a ParseError as completion
 * without an item. parseError turns an error response body into an EventError for callers.
 */
package com.evrizo.mobile.android.network.manager.events;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.api.client.ApiRequest;
import com.evrizo.mobile.android.api.client.DefaultSessionCredentials;
import com.evrizo.mobile.android.api.client.SessionCredentials;
import com.evrizo.mobile.android.api.request.CacheConfig;
import com.evrizo.mobile.android.api.request.GsonRequest2;
import com.evrizo.mobile.android.api.request.JsonBodyRequest;
import com.evrizo.mobile.android.api.request.PlainTextRequest;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventsList;
import com.evrizo.mobile.android.rx.services.events.model.WebMeet;
import com.evrizo.mobile.android.rx.services.events.model.error.EventError;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventsManager extends ApiRequest {

  /**
   * An inner class rather than a static one, because getSupportedUrl reads getCredentials() from
   * this manager.
   */
  private EventUrls eventUrls = new EventUrls();

  private static EventsManager instance;

  public EventsManager(@NonNull SessionCredentials credentials, @NonNull CacheConfig cacheConfig, @NonNull RequestQueue requestQueue) {
    super(credentials, cacheConfig, requestQueue);
  }

  /**
   * The first call fixes the credentials, the zero-TTL and zero-max-stale cache settings and the
   * request queue. Later calls ignore the context.
   */
  public static EventsManager getInstance(Context context) {
    if (instance == null) {
      CacheConfig config = new CacheConfig();
      config.setDefaultTtl(0l);
      config.setMaxStale(0l);
      instance = new EventsManager(new DefaultSessionCredentials(), config, RequestQueueProvider.getInstance(context).getRequestQueue());
    }

    return instance;
  }

  /**
   * DefaultRetryPolicy takes an initial timeout, a retry count and a backoff multiplier. Here that
   * is 30000 ms, 0 retries and 1, so a request makes a single attempt that times out after 30
   * seconds.
   */
  private RetryPolicy createRetryPolicy() {
    return new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, 1f);
  }

  /**
   * eventJson must be the text of a JSON object. If it is not, the JSONObject constructor throws
   * inside subscribe, and Observable.create turns that into onError.
   */
  public Observable<JSONObject> createEvent(String eventJson) {

    return Observable.create(new ObservableOnSubscribe<JSONObject>() {
      @Override
      public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
        String uri = eventUrls.getBaseUrl().toString();
        Logger2.info(LOG_TAG, " createEvent " + eventJson);
        Request<JSONObject> request = new JsonBodyRequest(Request.Method.POST, uri, new JSONObject(eventJson),
                new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject response) {
                    if (response != null) {
                      Logger2.info(LOG_TAG, " createdEvent " + response);
                      // A non-null response is emitted once before completion. A null response
                      // gives completion with no item.
                      emitter.onNext(response);
                    }
                    emitter.onComplete();
                  }
                }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error != null) {
              Logger2.error(LOG_TAG, "error createEvent " + error.getMessage());
            }

            // A response that JsonBodyRequest cannot parse counts as success, so subscribers see
            // completion without an item rather than an error.
            if (error instanceof ParseError) {
              emitter.onComplete();
            } else if (!emitter.isDisposed()) {
              emitter.onError(error);
            }
          }
        });
        request.setRetryPolicy(createRetryPolicy());
        getVolleyRequest().add(request);
      }
    });
  }

  /**
   * Sends DELETE to base/<eventId> with an empty JSON object body. Responses and errors are
   * handled the same way as in createEvent.
   */
  public Observable<Object> deleteEvent(String eventId) {
    return Observable.create(new ObservableOnSubscribe<Object>() {
      @Override
      public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
        String uri = eventUrls.getEventUrl(eventId).toString();
        Logger2.info(LOG_TAG, " deleteEvent " + uri);
        Request<JSONObject> request = new JsonBodyRequest(Request.Method.DELETE, uri, new JSONObject(),
                new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject response) {
                    Logger2.info(LOG_TAG, " deleteEvent onResponse " + response);
                    if (response != null) {
                      emitter.onNext(response);
                    }
                    emitter.onComplete();
                  }
                }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error != null) {
              Logger2.error(LOG_TAG, "error deleteEvent " + error.getMessage());
            }

            if (error instanceof ParseError) {
              emitter.onComplete();
            } else if (!emitter.isDisposed()) {
              emitter.onError(error);
            }
          }
        });
        request.setRetryPolicy(createRetryPolicy());
        getVolleyRequest().add(request);
      }
    });
  }

  /**
   * Sends GET to base/<eventId> and maps the body to Event. No retry policy is set here, so the
   * request keeps the one it was created with.
   */
  public Observable<Event> getEvent(String eventId) {
    return Observable.create(new ObservableOnSubscribe<Event>() {
      @Override
      public void subscribe(final ObservableEmitter<Event> emitter) throws Exception {
        String uri = eventUrls.getEventUrl(eventId).toString();

        GsonRequest2<Event> request = new GsonRequest2<Event>(Request.Method.GET, uri, Event.class, new Response.Listener<Event>() {
          @Override
          public void onResponse(Event response) {
            emitter.onNext(response);
            emitter.onComplete();
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error != null) {
              Logger2.error(LOG_TAG, "error getEvent " + error.getMessage());
            }
            emitter.tryOnError(error);
          }
        });
        getVolleyRequest().add(request);
      }
    });
  }

  /**
   * userDomain is sent as the binder_id query parameter and userName as unique_id. The streams URL
   * does not use the per-user base path.
   */
  public Observable<EventsList> getEventsForStream(String userDomain, String userName) {
    return Observable.create(new ObservableOnSubscribe<EventsList>() {
      @Override
      public void subscribe(final ObservableEmitter<EventsList> emitter) throws Exception {
        String uri = eventUrls.getStreamsUrl(userDomain, userName).toString();

        GsonRequest2<EventsList> request = new GsonRequest2<EventsList>(Request.Method.GET, uri, EventsList.class, new Response.Listener<EventsList>() {
          @Override
          public void onResponse(EventsList response) {
            emitter.onNext(response);
            emitter.onComplete();
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error != null) {
              Logger2.error(LOG_TAG, "error getEventsForStream " + error.getMessage());
            }
            emitter.tryOnError(error);
          }
        });
        getVolleyRequest().add(request);
      }
    });
  }

  /**
   * Lists events from the per-user base URL. Errors reach the subscriber through tryOnError.
   */
  public Observable<EventsList> getEventsList() {
    return Observable.create(new ObservableOnSubscribe<EventsList>() {
      @Override
      public void subscribe(final ObservableEmitter<EventsList> emitter) throws Exception {
        String uri = eventUrls.getBaseUrl().toString();
        Logger2.info(LOG_TAG, " getEventsList " + uri);
        GsonRequest2<EventsList> request = new GsonRequest2<EventsList>(Request.Method.GET, uri, EventsList.class, new Response.Listener<EventsList>() {
          @Override
          public void onResponse(EventsList response) {
            emitter.onNext(response);
            emitter.onComplete();
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error != null) {
              Logger2.error(LOG_TAG, "error getEventsList " + error.getMessage());
            }
            emitter.tryOnError(error);
          }
        });
        getVolleyRequest().add(request);
      }
    });
  }

  /**
   * Emits the raw response text unparsed, so callers must interpret the day value themselves.
   */
  public Observable<Object> getFirstDayOfWeek() {
    return Observable.create(new ObservableOnSubscribe<Object>() {
      @Override
      public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
        String uri = eventUrls.getFirstDayOfWeekUrl().toString();
        PlainTextRequest request = new PlainTextRequest(Request.Method.GET, uri, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            emitter.onNext(response);
            Logger2.error(LOG_TAG, "getFirstDayOfWeek " + response);
            emitter.onComplete();

          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error != null) {
              Logger2.error(LOG_TAG, "error getFirstDayOfWeek " + error.getMessage());
            }
            emitter.tryOnError(error);
          }
        });
        getVolleyRequest().add(request);
      }
    });
  }

  /**
   * Only a body exactly equal to "true" yields true. "TRUE", " true" or null all emit false.
   * Errors are passed on rather than mapped to false.
   */
  public Observable<Boolean> isSupported() {
    return Observable.create(new ObservableOnSubscribe<Boolean>() {
      @Override
      public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
        String uri = eventUrls.getSupportedUrl().toString();
        Request<String> request = new PlainTextRequest(Request.Method.GET, uri, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            Logger2.error(LOG_TAG, "isSupported " + response);

            if (TextUtils.equals("true", response)) {
              emitter.onNext(true);
            } else {
              emitter.onNext(false);
            }
            emitter.onComplete();

          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error != null) {
              Logger2.error(LOG_TAG, "error isSupported " + error.getMessage());
            }
            emitter.tryOnError(error);
          }
        });
        request.setRetryPolicy(createRetryPolicy());
        getVolleyRequest().add(request);
      }
    });
  }

  /**
   * Example: conference "c1", answer place "p" and autoAnswer false give
   * base/c1/join?autoAnswer=false&answerPlace=p. The optional parameters are added only when they
   * are non-empty, in that order.
   */
  public Observable<Object> joinConferenceCall(String conferenceId, String anwerPlace, String sipInstance, boolean autoAnswer) {
    return Observable.create(new ObservableOnSubscribe<Object>() {
      @Override
      public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {

        // Boolean.toString yields the literal "true" or "false" for the autoAnswer query value.
        Uri joinUrl = eventUrls.getJoinUrl(conferenceId, Boolean.toString(autoAnswer));
        if (!TextUtils.isEmpty(anwerPlace)) {
          //append additional parameter
          joinUrl = joinUrl.buildUpon().appendQueryParameter("answerPlace", anwerPlace).build();
        }
        if (!TextUtils.isEmpty(sipInstance)) {
          //append additional parameter
          joinUrl = joinUrl.buildUpon().appendQueryParameter("sipInstance", sipInstance).build();
        }
        String uri = joinUrl.toString();

        // A GET carrying an empty JSON object body. The response is emitted as-is, and ParseError
        // completes the stream just as for the other JSON-body requests.
        Request<JSONObject> request = new JsonBodyRequest(Request.Method.GET, uri, new JSONObject(),
                new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject response) {
                    if (response != null) {
                      emitter.onNext(response);
                    }
                    emitter.onComplete();
                  }
                }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error != null) {
              Logger2.error(LOG_TAG, "error joinConferenceCall " + error.getMessage());
            }

            if (error instanceof ParseError) {
              emitter.onComplete();
            } else if (!emitter.isDisposed()) {
              emitter.onError(error);
            }
          }
        });
        request.setRetryPolicy(createRetryPolicy());
        getVolleyRequest().add(request);
      }
    });
  }

  /**
   * Decodes the error body with the charset from the response headers, which Volley's parseCharset
   * takes as ISO-8859-1 when none is given. It maps the text to EventError only when it is
   * non-empty valid JSON. It returns null when there is no body, when the JSON check fails, or
   * when anything throws, including a null error reaching error.networkResponse.
   */
  public EventError parseError(VolleyError error) {
    EventError errorMtodel = null;
    try {
      String out = "";
      if (error.networkResponse != null && error.networkResponse.data != null) {
        try {
          out = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      Logger2.error(LOG_TAG, "parseErrorResponse -> " + out);
      if (!TextUtils.isEmpty(out) && EvrizoUtils.isValidJsonOrArray(out)) {
        errorMtodel = new Gson().fromJson(out, EventError.class);
      }
    } catch (Exception e) {
    }
    return errorMtodel;
  }

  /**
   * Fetches base/<id>/webmeet as a WebMeet using the single-attempt 30-second policy.
   */
  public Observable<WebMeet> scheduleWebMeet(String id) {
    return Observable.create(new ObservableOnSubscribe<WebMeet>() {
      @Override
      public void subscribe(final ObservableEmitter<WebMeet> emitter) throws Exception {
        String uri = eventUrls.getWebMeetUrl(id).toString();
        Logger2.debug(LOG_TAG, "scheduleWebMeet url -> " + uri);
        Request webMeetRequest = new GsonRequest2<WebMeet>(
                Request.Method.GET,
                uri,
                WebMeet.class,
                new Response.Listener<WebMeet>() {
                  @Override
                  public void onResponse(WebMeet response) {
                    Logger2.debug(LOG_TAG, "scheduleWebMeet response -> " + response);
                    emitter.onNext(response);
                    emitter.onComplete();
                  }
                },
                new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                      Logger2.error(LOG_TAG, "error scheduleWebMeet " + error.getMessage());
                    }
                    emitter.tryOnError(error);
                  }
                });
        webMeetRequest.setRetryPolicy(createRetryPolicy());
        getVolleyRequest().add(webMeetRequest);
      }
    }).timeout(30L, TimeUnit.SECONDS);
  }

  /**
   * Sends PUT to base/<eventId> with eventJson as the body. A JSON response is turned back into
   * text and mapped to Event before it is emitted.
   */
  public Observable<Event> updateEvent(String eventId, String eventJson) {
    return Observable.create(new ObservableOnSubscribe<Event>() {
      @Override
      public void subscribe(final ObservableEmitter<Event> emitter) throws Exception {
        String uri = eventUrls.getEventUrl(eventId).toString();
        Logger2.info(LOG_TAG, " updateEvent " + eventJson);
        Request<JSONObject> request = new JsonBodyRequest(Request.Method.PUT, uri, new JSONObject(eventJson),
                new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject response) {
                    if (response != null) {
                      Event event = new Gson().fromJson(response.toString(), Event.class);
                      emitter.onNext(event);
                    }
                    emitter.onComplete();
                  }
                }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error != null) {
              Logger2.error(LOG_TAG, "error updateEvent " + error.getMessage());
            }

            if (error instanceof ParseError) {
              emitter.onComplete();
            } else if (!emitter.isDisposed()) {
              emitter.onError(error);
            }
          }
        });
        request.setRetryPolicy(createRetryPolicy());
        getVolleyRequest().add(request);
      }
    });


  }

  private class EventUrls {

    /**
     * Yields eventUri/<userDomain>/<userName>, read from ServerUrls on every call, or Uri.EMPTY
     * when no event URI is configured. The per-event, join, first-day and webmeet URLs all extend
     * this result.
     */
    public Uri getBaseUrl() {

        Uri eventUri = ServerUrls.eventUri();
        if (eventUri == null) {
          return Uri.EMPTY;
        } else {
          return eventUri.buildUpon().appendPath(ServerUrls.getUserDomain()).appendPath(ServerUrls.getUserName()).build();
        }

    }

    Uri getEventUrl(String eventId) {
      return getBaseUrl().buildUpon().appendPath(eventId).build();
    }

    /**
     * Example: event "e7" with "true" gives base/e7/join?autoAnswer=true.
     */
    Uri getJoinUrl(String eventId, String autoanwser) {
      return getBaseUrl().buildUpon().appendPath(eventId).appendPath("join").appendQueryParameter("autoAnswer", autoanwser).build();
    }

    Uri getFirstDayOfWeekUrl() {
      return getBaseUrl().buildUpon().appendPath("firstDayOfWeek").build();
    }

    /**
     * Unlike the other URLs, this one uses the session credentials' domain and no user name:
     * eventUri/supported/<domain>.
     */
    Uri getSupportedUrl() {
      Uri eventUri = ServerUrls.eventUri();
      if (eventUri == null) {
        return Uri.EMPTY;
      } else {
        return eventUri.buildUpon().appendPath("supported").appendPath(getCredentials().getDomain()).build();
      }
    }

    /**
     * Yields eventUri/streams?binder_id=<binder>&unique_id=<orderField>, or Uri.EMPTY when no
     * event URI is set.
     */
    Uri getStreamsUrl(String binder, String orderField) {
      Uri eventUri = ServerUrls.eventUri();
      if (eventUri == null) {
        return Uri.EMPTY;
      } else {
        return eventUri.buildUpon().appendPath("streams").appendQueryParameter("binder_id", binder).appendQueryParameter("unique_id", orderField).build();
      }
    }

    /**
     * Yields base/<eventId>/webmeet, built on the per-user base path.
     */
    Uri getWebMeetUrl(String eventId){return getBaseUrl().buildUpon().appendPath(eventId).appendPath("webmeet").build();}

    }


  private static final String LOG_TAG = "EventsManager";

}
