/*
 * Subscribes to events the server pushes for one binder's live meet and passes them to listeners
 * grouped by kind. subscribeEvents sends a long SUBSCRIBE_BOARD request and keeps its id, so that
 * unsubscribeEvents and cleanup can cancel it. Each pushed payload goes to handleSubscribedData,
 * which either records the board state or walks a list of named events and calls the matching
 * voice, video, screen-share, session, connection, document-share or record listener. Every
 * listener is optional, and a callback is skipped when its listener is null. cleanup unsubscribes
 * if needed, then drops all listeners and the stored board state.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

public class LiveSessionEvents {
    private static String LOG_TAG = "LiveSessionEvents";
    /**
     * Values of the status field in a MEET_DS_STATUS_UPDATED event, each of which
     * handleSubscribedData maps to a screen-share callback; SCREEN_SHARE_REMOTE_CONTROL and any
     * unlisted value have no case there and produce no callback.
     */
    public static final int SCREEN_SHARE_STOPPED = 0;
    public static final int SCREEN_SHARE_STARTED = 10;
    public static final int SCREEN_SHARE_PAUSED = 20;
    public static final int SCREEN_SHARE_RESUMED = 25;
    public static final int SCREEN_SHARE_REMOTE_CONTROL = 30;
    /**
     * Id of the live subscription, or null when there is none; the SDK listener is registered
     * under this key, and cleanup checks it to decide whether to unsubscribe.
     */
    private String subscribedRequestId;
    /**
     * Last value of the "state" key in pushed data. The no-data path in onExecute reads it and
     * skips onSessionReady once MEET_STATE_UPTODATE has been recorded, since that state already
     * raised onSessionReady.
     */
    private String boardState;
    private MxBinderSdk sdk;
    private String binderId;
    private OnVoiceEventListener voiceListener;
    private OnVideoEventListener videoListener;
    private OnScreenShareEventListener screenShareListener;
    private OnSessionEventListener sessionListener;
    private OnConnectionEventListener connectionListener;
    private OnDocumentShareEventListener documentShareListener;
    private OnRecordEventListener recordListener;

    /**
     * Only stores the SDK and binder id; no subscription exists until subscribeEvents is called.
     */
    public LiveSessionEvents(MxBinderSdk sdk, String binderId) {
        Log.w(LOG_TAG, "binderId = " + binderId + " this=" + this);
        this.sdk = sdk;
        this.binderId = binderId;
    }

    /**
     * Unsubscribes only while a subscription id is held, so calling cleanup twice, or before
     * subscribeEvents, sends no UNSUBSCRIBE_BOARD. Listeners and boardState are then reset, so a
     * later subscription starts with no listeners and no remembered state.
     */
    public void cleanup() {
        Log.w(LOG_TAG, "cleanup mReqIdSubscribed=" + subscribedRequestId);
        if (subscribedRequestId != null) {
            unsubscribeEvents();
        }
        voiceListener = null;
        screenShareListener = null;
        sessionListener = null;
        connectionListener = null;
        documentShareListener = null;
        recordListener = null;
        videoListener = null;
        boardState = null;
    }

    /**
     * Each setter replaces the single listener for its kind; passing null turns off that kind's
     * callbacks.
     */
    public void setOnConnectionEventCallback(OnConnectionEventListener l) {
        connectionListener = l;
    }

    public void setOnDocumentShareEventCallback(OnDocumentShareEventListener l) {
        Log.d(LOG_TAG, "setOnDocumentShareEventCallback listener=" + l);
        documentShareListener = l;
    }

    public void setOnRecordEventListener(OnRecordEventListener l) {
        recordListener = l;
    }

    public void setOnScreenShareEventCallback(OnScreenShareEventListener l) {
        screenShareListener = l;
    }

    public void setOnSessionEventCallback(OnSessionEventListener l) {
        sessionListener = l;
    }

    public void setOnVideoEventCallback(OnVideoEventListener l) {
        videoListener = l;
    }

    public void setOnVoiceEventCallback(OnVoiceEventListener l) {
        voiceListener = l;
    }

    /**
     * Each call makes a new random request id and registers the listener under it before the
     * request is sent, so a reply for that id already has a handler.
     */
    public void subscribeEvents() {
        Log.d(LOG_TAG, "subscribeEvents this=" + this);
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD");
        subscribedRequestId = UUID.randomUUID().toString();
        req.setRequestId(subscribedRequestId);
        req.setObjectId(binderId);
        // Both callbacks send data to handleSubscribedData but judge the response differently:
        // onExecute needs a successful request and ignores pending ones, while onResponse treats
        // anything that is not done as the session ending.
        sdk.registerSubscribeListener(subscribedRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String reqId) {
                if (resp.isRequestSuccess()) {
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        handleSubscribedData(data);
                    } else {
                        Log.i(LOG_TAG, "onExecute response.getDatas() IS NULL!");
                        if (sessionListener != null) {
                            if (!"MEET_STATE_UPTODATE".equals(boardState)) {
                                sessionListener.onSessionReady();
                            }
                        }
                    }
                } else {
                    // A pending response is neither data nor failure and is ignored; any other
                    // failure is reported to the session listener as the end of the session.
                    if (!resp.isRequestPending()) {
                        Log.e(LOG_TAG, "onExecute response=" + resp + " requestId=" + reqId);
                        if (sessionListener != null) {
                            Log.e(LOG_TAG, "onExecute think it is session ended!");
                            sessionListener.onSessionEnded();
                        }
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(LOG_TAG, "onResponse response=" + resp + " requestId=" + requestId);
                // Unlike onExecute, a done response with null data gets no special handling here;
                // handleSubscribedData logs it and returns.
                if (resp.isRequestDone()) {
                    JsonResponseData data = resp.getDatas();
                    handleSubscribedData(data);
                } else {
                    Log.e(LOG_TAG, "onResponse response=" + resp);
                    if (sessionListener != null) {
                        Log.e(LOG_TAG, "onResponse think it is session ended!");
                        sessionListener.onSessionEnded();
                    }
                }
            }
        });
        sdk.sendLongRequest(req);
    }

    /**
     * The listener is removed and the id cleared before the server is told, so cleanup's null
     * check now sees no subscription. The server's reply is only logged, and nothing is restored
     * if it fails.
     */
    public void unsubscribeEvents() {
        Log.w(LOG_TAG, "unsubscribeEvents");
        sdk.unregisterSubscribeListener(subscribedRequestId);
        subscribedRequestId = null;
        JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD");
        // The unsubscribe request gets its own new id, not the subscription id; only the binder id
        // ties it to the subscription.
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binderId);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.isRequestDone()) {
                    Log.d(LOG_TAG, "unsubscribeEvents onReponse response=" + resp);
                } else {
                    Log.e(LOG_TAG, "unsubscribeEvents onResponse response=" + resp);
                }
            }
        });
    }

    /**
     * A payload holds either a "state" key or an "event" list, and state wins when both are
     * present because the event branch is an else. Of the states, only MEET_STATE_UPTODATE raises
     * a callback; BOARD_STATE_READY and BOARD_STATE_UPTODATE are only stored in boardState.
     */
    private void handleSubscribedData(JsonResponseData data) {
        Log.d(LOG_TAG, "onSubscribed dataResp = " + data + " this=" + this);
        if (data == null) {
            Log.e(LOG_TAG, "onSubscribed dataResp IS NULL!");
            return;
        }
        if (data.hasKey("state")) {
            boardState = data.stringValueWithKey("state");
            Log.i(LOG_TAG, "onSubscribed: mBoardState= " + boardState);
            if ("BOARD_STATE_READY".equals(boardState)) {

            } else if ("BOARD_STATE_UPTODATE".equals(boardState)) {

            } else if ("MEET_STATE_UPTODATE".equals(boardState)) {
                if (sessionListener != null) {
                    sessionListener.onSessionReady();
                }
            }
        } else if (data.hasKey("event")) {
            // Events in the list are dispatched in order, each by its "name" value; names without
            // a case are ignored.
            List<JsonResponseData> responseDatas = data.datasWithKey("event");
            for (JsonResponseData rd : responseDatas) {
                String eventName = rd.stringValueWithKey("name");
                Log.d(LOG_TAG, "onSubscribed eventName= " + eventName + " this=" + this);
                switch (eventName) {
                    case "MEET_AUDIO_CONF_ENDED":
                        if (voiceListener != null) {
                            voiceListener.onAudioConfEnded();
                        }
                        break;
                    // Starting an audio, screen-share or video conference also raises
                    // onSessionUpdated, after the listener for that kind; ending or updating one
                    // does not.
                    case "MEET_AUDIO_CONF_STARTED":
                        if (voiceListener != null) {
                            voiceListener.onAudioConfStarted();
                        }
                        if (sessionListener != null) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_AUDIO_CONF_UPDATED":
                        if (voiceListener != null) {
                            voiceListener.onAudioConfUpdated();
                        }
                        break;
                    case "MEET_DS_CONF_ENDED":
                        if (screenShareListener != null) {
                            screenShareListener.onScreenShareConfEnded();
                        }
                        break;
                    case "MEET_DS_CONF_STARTED":
                        if (screenShareListener != null) {
                            screenShareListener.onScreenShareConfStarted();
                        }
                        if (sessionListener != null) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_DS_CONF_UPDATED":
                        if (screenShareListener != null) {
                            screenShareListener.onScreenShareConfUpdated();
                        }
                        break;
                    case "MEET_DS_STATUS_UPDATED":
                        if (screenShareListener != null) {
                            // The status arrives as a long and is narrowed to int to match the
                            // SCREEN_SHARE_* constants; only the stopped and started cases pass
                            // the page id on.
                            int value = (int) rd.longValueWithKey("status");
                            String pageId = rd.stringValueWithKey("page_id");
                            switch (value) {
                                case SCREEN_SHARE_STOPPED:
                                    screenShareListener.onScreenShareStopped(pageId);
                                    break;
                                case SCREEN_SHARE_STARTED:
                                    screenShareListener.onScreenShareStarted(pageId);
                                    break;
                                case SCREEN_SHARE_PAUSED:
                                    screenShareListener.onScreenSharePaused();
                                    break;
                                case SCREEN_SHARE_RESUMED:
                                    screenShareListener.onScreenShareResumed();
                                    break;
                            }
                        }
                        break;
                    case "MEET_DISCONNECTED":
                        if (connectionListener != null) {
                            connectionListener.onDisconnected();
                        }
                        break;
                    case "MEET_ENDED":
                        if (sessionListener != null) {
                            sessionListener.onSessionEnded();
                        }
                        break;
                    case "MEET_ELAPSED_TIME":
                        // elapsed_time is read as an int and widened to the long parameter of
                        // onSessionTimeEasped.
                        int elapsedTimeInSeconds = rd.intValueWithKey("elapsed_time");
                        if (sessionListener != null) {
                            sessionListener.onSessionTimeEasped(elapsedTimeInSeconds);
                        }
                        break;
                    case "MEET_EXPIRED":
                        if (sessionListener != null) {
                            sessionListener.onSessionExpired();
                        }
                        break;
                    // A timeout is reported twice, in this order: to the connection listener as a
                    // reconnect timeout, then to the session listener as expiry.
                    case "MEET_TIMEOUT":
                        if (connectionListener != null) {
                            connectionListener.onReconnectingTimeout();
                        }
                        if (sessionListener != null) {
                            sessionListener.onSessionExpired();
                        }
                        break;
                    case "MEET_AUDIO_MUTED_BY_HOST":
                        if (voiceListener != null) {
                            voiceListener.onAudioMutedByHost();
                        }
                        break;
                    case "MEET_AUDIO_UNMUTED_BY_HOST":
                        if (voiceListener != null) {
                            voiceListener.onAudioUnmutedByHost();
                        }
                        break;
                    case "MEET_PAGE_SHARING_SWITCHED":
                        if (documentShareListener != null) {
                            documentShareListener.onPageSharingSwitched();
                        }
                        break;
                    // Stopping page sharing also tells the screen-share listener that sharing
                    // stopped, passing null for the page id.
                    case "MEET_PAGE_SHARING_STOPPED":
                        if (documentShareListener != null) {
                            documentShareListener.onPageSharingStopped();
                        }
                        if (screenShareListener != null) {
                            screenShareListener.onScreenShareStopped(null);
                        }
                        break;
                    case "MEET_RECONNECTED":
                        if (connectionListener != null) {
                            connectionListener.onReconnected();
                        }
                        break;
                    case "MEET_RECORDING_UPDATE":
                        // The recording status is passed on as a raw int, with no check of its
                        // value.
                        int stauts = rd.intValueWithKey("status");
                        if (recordListener != null) {
                            recordListener.onRecordStateChanged(stauts);
                        }
                        break;
                    // A telephony conference becoming ready only raises a general session update.
                    case "MEET_TELEPHONY_CONF_READY":
                        if (sessionListener != null) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_PRESENTER_CHANGED":
                        if (sessionListener != null) {
                            sessionListener.onPresenterChange();
                        }
                        break;
                    case "MEET_HOST_CHANGED":
                        if (sessionListener != null) {
                            sessionListener.onHostChange();
                        }
                        break;
                    // Laser coordinates are passed on as read, with no scaling, together with the
                    // page they belong to.
                    case "MEET_LASER_POINT_MOVED":
                        if (documentShareListener != null) {
                            String pageId = rd.stringValueWithKey("page_id");
                            long px = rd.longValueWithKey("laser_px");
                            long py = rd.longValueWithKey("laser_py");
                            documentShareListener.onLaserPointerMoved(pageId, px, py);
                        }
                        break;
                    case "MEET_LASER_POINT_CLEARED":
                        if (documentShareListener != null) {
                            String pageId = rd.stringValueWithKey("page_id");
                            documentShareListener.onLaserPointerCleared(pageId);
                        }
                        break;
                    case "MEET_LOCK_STATUS_CHANGED":
                        if (sessionListener != null) {
                            sessionListener.onSessionLockStateChange();
                        }
                        break;
                    case "MEET_VIDEO_CONF_STARTED":
                        if (videoListener != null) {
                            videoListener.onVideoConfStarted();
                        }
                        if (sessionListener != null) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_VIDEO_CONF_ENDED":
                        if (videoListener != null) {
                            videoListener.onVideoConfEnded();
                        }
                        break;
                    case "MEET_VIDEO_CONF_UPDATED":
                        if (videoListener != null) {
                            videoListener.onVideoConfUpdated();
                        }
                        break;
                    // This video status goes to the document-share listener, not the video
                    // listener, carrying the page id, the int status and the timestamp.
                    case "MEET_VIDEO_STATUS_UPDATE":
                        if (documentShareListener != null) {
                            String pageId = rd.stringValueWithKey("page_id");
                            int state = rd.intValueWithKey("status");
                            long timeStamp = rd.longValueWithKey("timestamp");
                            documentShareListener.onVideoStatusUpdate(pageId, state, timeStamp);

                        }
                        break;
                    case "MEET_ANNOTATION_ENABLED":

                        break;
                    case "MEET_ANNOTATION_DISABLED":

                        break;
                }
            }
        }
    }

    /**
     * Joins five listener interfaces so one object can be passed to each of the five matching
     * setters; screen-share and record events are not covered and need their own listeners.
     */
    public interface OnAllSessionEventsListener extends OnConnectionEventListener, OnVoiceEventListener, OnSessionEventListener, OnDocumentShareEventListener, OnVideoEventListener {

    }

    public interface OnConnectionEventListener {
        void onDisconnected();

        void onReconnected();

        void onReconnectingTimeout();
    }

    /**
     * onLaserPointerMoved receives the page id, then x and y; onVideoStatusUpdate receives the
     * page id, status and timestamp, in the order handleSubscribedData reads them.
     */
    public interface OnDocumentShareEventListener {
        void onPageSharingSwitched();

        void onPageSharingStopped();

        void onLaserPointerCleared(String s);

        void onLaserPointerMoved(String s, long l, long y);

        void onVideoStatusUpdate(String s, int i, long l);
    }

    public interface OnRecordEventListener {
        void onRecordStateChanged(int i);
    }

    /**
     * onScreenShareStarted and onScreenShareStopped receive the page_id of the status event;
     * onScreenShareStopped also receives null when page sharing stops.
     */
    public interface OnScreenShareEventListener {
        void onScreenShareConfEnded();

        void onScreenShareConfStarted();

        void onScreenShareConfUpdated();

        void onScreenSharePaused();

        void onScreenShareResumed();

        void onScreenShareStarted(String data);

        void onScreenShareStopped(String data);
    }

    /**
     * onSessionReady comes from a MEET_STATE_UPTODATE push or from an empty successful push before
     * that state is seen. onSessionEnded comes from MEET_ENDED or from a failed subscription
     * response, and onSessionExpired comes from MEET_EXPIRED or MEET_TIMEOUT.
     */
    public interface OnSessionEventListener {
        void onSessionEnded();

        void onSessionExpired();

        void onSessionReady();

        void onSessionTimeEasped(long l);

        void onSessionUpdated();

        void onPresenterChange();

        void onHostChange();

        void onSessionLockStateChange();
    }

    public interface OnVideoEventListener {
        void onVideoConfEnded();

        void onVideoConfStarted();

        void onVideoConfUpdated();
    }

    public interface OnVoiceEventListener {
        void onAudioConfEnded();

        void onAudioConfStarted();

        void onAudioConfUpdated();

        void onAudioMutedByHost();

        void onAudioUnmutedByHost();
    }
}
