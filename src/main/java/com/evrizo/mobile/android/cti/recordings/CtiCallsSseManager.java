/*
 * Keeps a map of active CTI calls, fed by a server-sent-events stream, and publishes snapshots of
 * it through LiveData. The lazily created instance opens the stream in its constructor. Each
 * message is read as a JSON object with a "calls" array. A call that is not terminated gets its
 * recording timestamp adjusted and replaces any entry with the same call id. A terminated call is
 * removed. After each parsed message, a copy of the map's values is posted to callsLiveData. When
 * the stream closes, it reconnects only while the foreground preference is set. close() ends the
 * stream and clears the shared instance.
 */
package com.evrizo.mobile.android.cti.recordings;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.cti.model.ActionDTO;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sse.client.core.ServerSentEvent;
import sse.client.core.SseClient;

public class CtiCallsSseManager implements ServerSentEvent.Listener {

  private static final String LOG_TAG = "CTICallRecordingSSE";

  private static CtiCallsSseManager instance;

  /**
   * Reassigned by every connect(), so it refers to the most recent connection, which close() ends.
   */
  private ServerSentEvent eventSource;

  private CtiUrlProvider urlProvider;

  /**
   * Keyed by call id. parseCalls and notifyCallsChanged hold the instance lock while using it, and
   * getCallById reads it without that lock.
   */
  private HashMap<String, CTICallDTO> callsById = new HashMap<>();

  private MutableLiveData<ArrayList<CTICallDTO>> callsLiveData;

  private class CtiUrlProvider {
    public Uri getUrl() {
      return ServerUrls.callStateSseUri();
    }
  }


  /**
   * Reached only through getInstance, so the first caller of getInstance also opens the SSE
   * connection.
   */
  private CtiCallsSseManager() {
    urlProvider = new CtiUrlProvider();
    new ArrayList<CTICallDTO>();
    Logger2.debug(LOG_TAG, urlProvider.getUrl().toString());
    connect();
    callsLiveData = new MutableLiveData<>();
  }

  /**
   * The event switch runs first, and the recording-control checks below can then overwrite its
   * result. A RECORDING_STOPPED null can become "now" again. An event name that is not a CallEvent
   * constant is logged and skipped, leaving the timestamp to the checks below.
   */
  private CTICallDTO updateRecordingTime(CTICallDTO ctiCallDTO) {
    if (ctiCallDTO.getEvent() != null) {
      try {
        switch (CTICallDTO.CallEvent.valueOf(ctiCallDTO.getEvent())) {
          case RECORDING_STARTED:
            ctiCallDTO.setTimestamp(new Date());
            break;
          case RECORDING_STOPPED:
            ctiCallDTO.setTimestamp(null);
            break;
        }
      } catch (IllegalArgumentException e) {
        Logger2.debug(LOG_TAG, "unknown call event: " + ctiCallDTO.getEvent());
      }
    }

    // Example: a call without recording control whose actions lack STOP_REC keeps what the switch
    // set, so RECORDING_STOPPED stays null. With recording control and external recording paused,
    // a RECORDING_STARTED event keeps its "now" from the switch.
    if (!ctiCallDTO.hasRecordingControl() && ctiCallDTO.getRecordingActions() != null) {
      if (ctiCallDTO.getRecordingActions().contains(ActionDTO.ActionType.STOP_REC)) {
        ctiCallDTO.setTimestamp(new Date());
      }
    } else if (ctiCallDTO.hasRecordingControl() && !ctiCallDTO.isExternalRecordingPaused()) {
      ctiCallDTO.setTimestamp(new Date());
    }

      // The same object is mutated and returned. parseCalls ignores the return value and relies on
      // the mutation.
      return ctiCallDTO;
    }

  private synchronized void parseCalls(String message) {
    Gson gson = new Gson();
    try {
      JSONObject jsonObject = new JSONObject(message);
      // optJSONArray yields null when "calls" is missing or is not an array. The map then stays as
      // it was, but a snapshot is still posted.
      JSONArray calls = jsonObject.optJSONArray("calls");
      if (calls != null) {
        for (int i = 0; i < calls.length(); i++) {
          JSONObject jsonObject2 = calls.optJSONObject(i);
          if (jsonObject2 != null) {
            // Elements that are not JSON objects are skipped. Each object is turned back into text
            // and mapped to CTICallDTO by Gson.
            CTICallDTO ctiCallDTO = gson.fromJson(jsonObject2.toString(), CTICallDTO.class);
            // Status is compared as a string against TERMINATED's name. If one message lists the
            // same call id twice, the later entry decides whether the call is stored or removed.
            if (!ctiCallDTO.getStatus().equals(CTICallDTO.CallState.TERMINATED.toString())) {

              updateRecordingTime(ctiCallDTO);
              callsById.put(ctiCallDTO.getCallId(), ctiCallDTO);
            } else {
              callsById.remove(ctiCallDTO.getCallId());
            }
          }
        }

      }
      notifyCallsChanged();
    } catch (JSONException e) {
      // Only the JSONObject constructor can throw here. A message that is not a JSON object
      // therefore leaves the map untouched and posts nothing.
      e.printStackTrace();
    }
  }

  public static CtiCallsSseManager getInstance() {
    if (instance == null) {
      instance = new CtiCallsSseManager();
    }
    return instance;
  }

  /**
   * Builds an OkHttp request for the call-state SSE URL and registers this manager as the listener
   * for its events.
   */
  private void connect() {
    Request request = new Request.Builder()
            .url(urlProvider.getUrl().toString()).build();
    SseClient sseClient = new SseClient();
    eventSource = sseClient.create(request, this);
  }

  /**
   * Observers get a new list rather than the map's live view. postValue hands the value to the
   * main thread, and rapid posts can be merged, so only the latest snapshot arrives.
   */
  private synchronized void notifyCallsChanged() {
    ArrayList<CTICallDTO> calls = new ArrayList<>(callsById.values());
    callsLiveData.postValue(calls);
  }


  @Nullable
  @Override
  public Request onPreRetry(ServerSentEvent serverSentEvent, Request request) {
    Logger2.debug(LOG_TAG, "onPreRetry : ");
    return null;
  }

  @Override
  public void onOpen(ServerSentEvent serverSentEvent, Response response) {
    Logger2.debug(LOG_TAG, "onOpen response: " + response.toString());
  }

  @Override
  public void onComment(ServerSentEvent serverSentEvent, String comment) {
    Logger2.debug(LOG_TAG, "onComment : " + comment);
  }

  @Override
  public boolean onRetryError(ServerSentEvent serverSentEvent, Throwable t, Response response) {
    Logger2.debug(LOG_TAG, "onRetryError : ");
    return false;
  }

  /**
   * The id and event name are ignored. Every message body is treated as a full "calls" payload.
   */
  @Override
  public void onMessage(ServerSentEvent serverSentEvent, String id, String event, String message) {
    Logger2.debug(LOG_TAG, "onMessage serverSentEvent: " + serverSentEvent.toString());
    Logger2.debug(LOG_TAG, "onMessage serverSentEvent Message: " + message);
    parseCalls(message);
  }

  @Override
  public boolean onRetryTime(ServerSentEvent serverSentEvent, long timeMs) {
    Logger2.debug(LOG_TAG, "onRetryTime : ");
    return false;
  }

  @Override
  public void onClosed(ServerSentEvent serverSentEvent) {
    Logger2.debug(LOG_TAG, "onClosed : ");
    // reconnect only while the app is in the foreground
    if(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.AppForegroud, false)){
      connect();
    }
  }

  /**
   * Returns the call with the given id, or null if there is none.
   */
  public CTICallDTO getCallById(String id) {
    return  callsById.containsKey(id) ? callsById.get(id) : null;
  }

  /**
   * Hands out the MutableLiveData itself, so callers can observe it and can also set values on it.
   */
  public MutableLiveData<ArrayList<CTICallDTO>> getCallsLiveData() {
    return callsLiveData;
  }

  /**
   * Acts only when a connection exists. It closes the stream and clears the shared instance, so
   * the next getInstance builds a fresh manager with an empty map and a new LiveData. Observers of
   * the old LiveData then receive nothing more.
   */
  public void close() {
    {
      if (eventSource != null) {
        eventSource.close();
        instance = null;
      }
    }
  }

}
