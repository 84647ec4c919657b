/*
 * Runs one live meeting session by sending JSON requests through the SDK: it starts or joins a
 * meet, subscribes to session events, chat comments, rosters and file pages, keeps local caches of
 * participants, files and pages, and passes changes on to the registered listeners. init must run
 * first, because it supplies the SDK, the event and roster listeners and the comments subscription
 * id, and it registers this object on the core event bus. A successful startMeet or joinMeet calls
 * parseAndSubscribeSession, which records the binder id and meet key and subscribes to session
 * events and chat. The later onSessionReady event then subscribes to rosters and loads pages. Most
 * commands send a single request and map the response to a Callback's onCompleted or onError.
 * ServerLogPolicy decides from role and participant count whether postServerLog sends anything,
 * and cleanup undoes the subscriptions and the bus registration.
 */
package com.belrazo.binder.model.interactor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveSessionInteractorImpl implements LiveSessionInteractor {
    /**
     * Tag used both for local log lines and as the tag of the lines that postServerLog sends to
     * the server.
     */
    static final String logTag = "LiveSessionInteractorImpl";

    /**
     * Assigned only in init. Methods that build requests use it directly, so init has to run
     * before them.
     */
    private MxBinderSdk sdk;

    /**
     * Built lazily on the first subscribeEvents call, with every callback attached, and reused on
     * later calls. cleanup disposes of it and sets it to null, so the next subscription builds a
     * fresh one.
     */
    private LiveSessionEvents sessionEvents;
    /**
     * Receives session lifecycle callbacks (ready, ended, expired, disconnects, recording). It is
     * set by init and cleared by cleanup, and every call site checks it for null.
     */
    private OnLiveSessionEventListener eventListener;
    /**
     * Receives host, presenter and roster enter/leave/update notifications. It is set by init and
     * cleared by cleanup.
     */
    private OnSessionRosterEventsListener rosterListener;
    /**
     * Told when a component (video, audio, chat, screen share, file presenting) becomes active. It
     * is set through setOnComponentStatusListener and cleared by cleanup.
     */
    private OnComponentStartedListener componentListener;

    /**
     * Listeners for file and page changes, called in the order they were added. A listener added
     * twice is called twice, because the list does not reject duplicates.
     */
    private List<OnFilePageEventListener> filePageListeners = new ArrayList<>();

    /**
     * Built by parseAndSubscribeSession, holding only the binder id of the joined meet.
     */
    private BinderObject binderObject;
    /**
     * Id of the meet's binder, filled in from the start or join response. Until then, getters that
     * guard on it return null, false or an empty value.
     */
    private String binderId;
    /**
     * Meet key returned by the server on start or join. endMeet and leaveMeet send it, and the
     * log-status request includes it.
     */
    private String meetKey;

    /**
     * Request id of the long roster subscription, also used as the key of its subscribe listener.
     * It goes back to null when that subscription is removed.
     */
    private String rosterSubscribeId;
    /**
     * Created once in init and reused by every chat subscription, since unsubscribeComments leaves
     * it in place.
     */
    private String commentsSubscribeId;
    /**
     * Request id of the long file/page subscription. retrievePages replaces it on each call.
     */
    private String pagesSubscribeId;

    /**
     * LinkedHashMap, so getAllFiles returns files in the order they were first put in, which is
     * the server's order for a full load.
     */
    private Map<String, BinderFile> files;
    /**
     * Page cache keyed by page id. Full loads, create/delete deltas and placeholder pages made by
     * getSharingPage all fill it.
     */
    private Map<String, BinderPage> pages;

    /**
     * Cached presenter roster. getPresenter rebuilds it whenever the server's presenter roster id
     * stops matching its participant id.
     */
    private Participant presenter;
    /**
     * Ordered list of page entities that mirrors the pages map. getAllPages hands out this very
     * list, so callers see later changes to it.
     */
    private final List<EntityBase> allPages = new ArrayList<>();

    /**
     * Set to true when the audio conference starts or is updated, and to false when it ends. The
     * two flags below follow video and screen share the same way.
     */
    private boolean audioConfReady;
    private boolean videoConfReady;
    private boolean screenShareConfReady;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * this object. Log lines posted from other threads run there.
     */
    private Handler handler = new Handler();
    /**
     * Participants keyed by participant id, not by roster item id. Lookups from roster ids go
     * through SessionRoster.itemId2ParticipantId first.
     */
    private HashMap<String /* ParticipantId */, Participant> rosters = new HashMap<>();
    /**
     * Last video and audio state seen by updateComponentStatus, kept so that a component-started
     * callback fires only when the state goes from off to on.
     */
    private boolean videoComponentStarted;
    private boolean audioComponentStarted;
    /**
     * Becomes true the first time a comments response holds at least one comment, and is never set
     * back to false in this class.
     */
    private boolean chatStarted;
    /**
     * Last own roster found or created by getMyRoster.
     */
    private SessionRoster myRoster;

    /**
     * Decides whether postServerLog actually sends anything.
     */
    private final ServerLogPolicy logPolicy = new ServerLogPolicy();

    /**
     * Sets up the file and page caches. Everything that talks to the server waits for init.
     */
    public LiveSessionInteractorImpl() {
        Log.w(logTag, "LiveSessionInteractorImpl constructor");
        files = new LinkedHashMap<>();
        pages = new HashMap<>();
    }

    /**
     * Works out whether server logging should be on from three inputs: host role, presenter role
     * and this client's index among joined participants. Each setter calls refreshPolicy only when
     * its input really changes, and the result is sent to the server only when it differs from the
     * last state sent.
     */
    private class ServerLogPolicy {
        private boolean isHost = false;
        private boolean isPresenter = false;
        /**
         * Stays null until the roster count is first known. The first value is kept for the rest
         * of the session.
         */
        private Integer rosterIndex = null;

        /**
         * The three states are null (nothing sent yet), true and false.
         */
        private Boolean logEnabled = null; // init state is null

        /**
         * Does nothing when the role is unchanged, so calling it again with the same value sends
         * no request.
         */
        void setHost(boolean host) {
            if (isHost != host) {
                isHost = host;
                Log.d(logTag, "ServerLogPolicy, isHost " + isHost);
                refreshPolicy();
            }
        }

        void setPresenter(boolean presenter) {
            if (isPresenter != presenter) {
                isPresenter = presenter;
                Log.d(logTag, "ServerLogPolicy, isPresenter "  + isPresenter);
                refreshPolicy();
            }
        }

        /**
         * Only the first call counts. If updatePolicyFromRosters first sees 3 joined rosters, the
         * index becomes 2 and later counts are ignored.
         */
        void setRosterIndex(int rosterIndex) {
            if (this.rosterIndex == null) {
                this.rosterIndex = rosterIndex;
                Log.d(logTag, "ServerLogPolicy, roster index is " + this.rosterIndex + ", max index is 50");
                refreshPolicy();
            }
        }

        boolean isLogEnabled() {
            return logEnabled == null || logEnabled; // logging stays enabled until a status has been set
        }

        /**
         * Sends a request only for the first decision or when the decision flips. Either way it
         * stores the new state locally without waiting for the response.
         */
        private void sendLogStatus(boolean enableLog) {
            if (logEnabled == null || logEnabled != enableLog) {
                Log.i(logTag, "ServerLogPolicy, set server log " + (enableLog ? "ON" : "OFF"));
                JsonRequest request = new JsonRequest("RESET_MEET_LOG_SEND_STATUS");
                request.setRequestId(UUID.randomUUID().toString());
                request.addDataItem("meet_key", meetKey);
                // The server field is phrased as a stop flag, so turning logging on sends is_stop
                // = false.
                request.addDataItem("is_stop", !enableLog);
                Log.d(logTag, "ServerLogPolicy, request={}", request);
                sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        Log.d(logTag, "ServerLogPolicy, response={}", response);
                    }
                });
            }

            // Set whatever the request outcome, so isLogEnabled reflects the decision at once and
            // a failed request does not cause a resend.
            logEnabled = enableLog;
        }

        /**
         * Once logging has been turned on, this returns at once, so later role or index changes
         * never turn it off again. Only a null or false state can change here.
         */
        void refreshPolicy() {
            if (logEnabled != null && logEnabled) {
                return;
            }

            // A host or presenter always turns logging on, whatever the index.
            if (isHost || isPresenter) {
                sendLogStatus(true);
            } else if (rosterIndex != null) {
                // Only the first 50 joined participants log: an index of 49 (50 joined) turns
                // logging on, while 50 (51 joined) turns it off. With no index yet and no role,
                // nothing is sent and the state stays null, which isLogEnabled treats as on.
                sendLogStatus(rosterIndex < 50);
            }
        }
    }

    /**
     * Counts rosters in the JOINED invite state, then passes that count minus one as the roster
     * index, followed by the current host and presenter flags. The cast holds because this class
     * fills the roster map only with SessionRoster objects.
     */
    private void updatePolicyFromRosters() {
        int count = 0;
        for (Participant p : rosters.values()) {
            if (((SessionRoster) p).getInvitedState() == SessionRoster.InviteState.JOINED) {
                count++;
            }
        }

        // With no joined roster the index is not set, because an index of -1 would turn logging on
        // from a meaningless value.
        if (count > 0)
            logPolicy.setRosterIndex(count - 1);

        logPolicy.setHost(isHost());
        logPolicy.setPresenter(isPresenter());
    }

    /**
     * Scans the other participants for camera-on video and for any VoIP or call-in audio. It fires
     * onComponentStarted only when a kind goes from inactive to active, then stores the new state
     * so the next scan compares against it.
     */
    private void updateComponentStatus() {
        postServerLog(logTag, "checkVideoAudioStatus");
        boolean videoStarted = false;
        boolean audioStarted = false;
        for (Participant p : rosters.values()) {
            // The local user is skipped, so starting one's own camera or audio does not count as a
            // remote component starting.
            if (p.isMyself()) continue;

            if (p.getVideoStatus() == Participant.VideoStatus.InCameraOn) {
                videoStarted = true;
            }

            // Audio counts as started when either VoIP or dial-in status is anything other than
            // None.
            if (p.getVoipStatus() != Participant.VoipStatus.None || p.getCallInStatus() != Participant.CallInStatus.None) {
                audioStarted = true;
            }

        }
        // Example: with the video flag false and one remote camera on, Video is reported once. The
        // next scan with the same camera keeps the flag true and reports nothing, and a scan with
        // no cameras sets it back to false.
        if (!videoComponentStarted && videoStarted) {
            postServerLog(logTag, "checkVideoAudioStatus video component started");
            if (componentListener != null)
                componentListener.onComponentStarted(MxSession.ComponentType.Video);
        }

        this.videoComponentStarted = videoStarted;

        if (!audioComponentStarted && audioStarted){
            postServerLog(logTag, "checkVideoAudioStatus audio component started");
            if (componentListener != null)
                componentListener.onComponentStarted(MxSession.ComponentType.Audio);
        }

        this.audioComponentStarted = audioStarted;
    }

    /**
     * Removes the chat listener but keeps the id, so a later subscribeChatMessages registers under
     * the same id that init created.
     */
    private void unsubscribeComments() {
        if(commentsSubscribeId != null) {
            sdk.unregisterSubscribeListener(commentsSubscribeId);
        }
    }

    /**
     * Clears the id after unregistering, so calling it again is a no-op and subscribeRosters can
     * safely call it before every new subscription.
     */
    private void unsubscribeRosters() {
        if(rosterSubscribeId != null) {
            sdk.unregisterSubscribeListener(rosterSubscribeId);
            rosterSubscribeId = null;
        }
    }

    private void unsubscribePages() {
        // StringUtils.isEmpty skips both a null and an empty id.
        if (!StringUtils.isEmpty(pagesSubscribeId)) {
            sdk.unregisterSubscribeListener(pagesSubscribeId);
            pagesSubscribeId = null;
        }
    }

    /**
     * Listeners receive file created/deleted, conversion-failure and page created/deleted
     * callbacks from the page subscription.
     */
    @Override
    public void addOnFilePageEventListener(OnFilePageEventListener listener) {
        filePageListeners.add(listener);
    }

    /**
     * Attaches callbacks the first time only, then asks the events object to subscribe on every
     * call. A second call reuses the existing callbacks instead of stacking new ones.
     */
    private void subscribeEvents() {
        Log.w(logTag, "subscribeEvents");
        if (sessionEvents == null) {
            sessionEvents = new LiveSessionEvents(sdk, binderId);
            sessionEvents.setOnSessionEventCallback(new LiveSessionEvents.OnSessionEventListener() {
                @Override
                public void onHostChange() {
                    // The log policy is refreshed before the listener hears of the change, so a
                    // new host turns on server logging before any further work happens.
                    logPolicy.setHost(isHost());
                    postServerLog(logTag, "onPresenterChange");
                    if (rosterListener != null) {
                        rosterListener.onHostChanged();
                    }
                }

                @Override
                public void onPresenterChange() {
                    // Reads the current presenter flag from the SDK, which may turn server logging
                    // on for a new presenter.
                    logPolicy.setPresenter(isPresenter());
                    postServerLog(logTag, "onPresenterChange");
                    if (rosterListener != null) {
                        rosterListener.onPresenterChanged();
                    }
                }

                @Override
                public void onSessionEnded() {
                    Log.w(logTag, "onSessionEnded ");
                    postServerLog(logTag, "onSessionEnded");
                    if (eventListener != null) {
                        eventListener.onSessionEnded();
                    }
                }

                @Override
                public void onSessionExpired() {
                    Log.w(logTag, "onSessionExpired ");
                    postServerLog(logTag, "onSessionExpired");
                    if (eventListener != null) {
                        eventListener.onSessionExpired();
                    }
                }

                @Override
                public void onSessionUpdated() {
                    Log.w(logTag, "onSessionUpdated ");
                    if (eventListener != null) {
                        eventListener.onSessionUpdated();
                    }
                }

                @Override
                public void onSessionLockStateChange() {
                    postServerLog(logTag, "onSessionLockStateChange");
                    if (eventListener != null) {
                        eventListener.onSessionLockStateChange();
                    }
                }

                @Override
                public void onSessionReady() {
                    Log.w(logTag, "subscribeEvents->onSessionReady");
                    postServerLog(logTag, "onSessionReady retrieve pages");
                    subscribeRosters();
                    retrievePages(null);

                    if (eventListener != null)
                        eventListener.onSessionReady(meetKey);

                }

                @Override
                public void onSessionTimeEasped(long timeElapsed) {
                    Log.w(logTag, "onSessionTimeElapsed timeInSeconds=" + timeElapsed);
                    postServerLog(logTag, "onSessionTimeEasped timeInSeconds=" + timeElapsed);

                    if (eventListener != null)
                        eventListener.onSessionTimeElapsed(timeElapsed);
                }
            });
            sessionEvents.setOnConnectionEventCallback(new LiveSessionEvents.OnConnectionEventListener() {
                // Per-listener flag that becomes true on the first disconnect and is not reset
                // here. onReconnected reports a reconnect only once a disconnect has been seen, so
                // a reconnect event before any drop is just logged.
                boolean isDisconnected = false;
                @Override
                public void onDisconnected() {
                    Log.d(logTag, "onDisconnected ");
                    postServerLog(logTag, "onDisconnected");
                    if (eventListener != null) {
                        eventListener.onSessionDisconnected();
                    }
                    isDisconnected = true;
                }

                @Override
                public void onReconnected() {
                    Log.d(logTag, "onReconnected ");
                    postServerLog(logTag, "onReconnected isDisconnected=" + isDisconnected);
                    if (eventListener != null && isDisconnected) {
                        eventListener.onSessionReconnected();
                    }
                }

                @Override
                public void onReconnectingTimeout() {
                    Log.d(logTag, "onReconnectingTimeout");
                    postServerLog(logTag, "onReconnectingTimeout");
                    if (eventListener != null) {
                        eventListener.onSessionReconnectingTimeout();
                    }
                }
            });
            sessionEvents.setOnVoiceEventCallback(new LiveSessionEvents.OnVoiceEventListener() {
                // The three voice conference callbacks update only the audio-ready flag. Mute and
                // unmute by the host are only logged.
                @Override
                public void onAudioConfStarted() {
                    postServerLog(logTag, "onAudioConfStarted");
                    audioConfReady = true;

                }

                @Override
                public void onAudioConfUpdated() {
                    postServerLog(logTag, "onAudioConfUpdated");
                    audioConfReady = true;
                }

                @Override
                public void onAudioConfEnded() {
                    postServerLog(logTag, "onAudioConfEnded");
                    audioConfReady = false;
                }

                @Override
                public void onAudioUnmutedByHost() {
                    postServerLog(logTag, "onAudioUnmutedByHost");
                }

                @Override
                public void onAudioMutedByHost() {
                    postServerLog(logTag, "onAudioMutedByHost");
                }
            });
            sessionEvents.setOnVideoEventCallback(new LiveSessionEvents.OnVideoEventListener() {
                // Tracks the video conference the same way the voice listener tracks audio: true
                // on start or update, false on end.
                @Override
                public void onVideoConfStarted() {
                    postServerLog(logTag, "onVideoConfStarted");
                    videoConfReady = true;
                }

                @Override
                public void onVideoConfUpdated() {
                    postServerLog(logTag, "onVideoConfUpdated");
                    videoConfReady = true;
                }

                @Override
                public void onVideoConfEnded() {
                    postServerLog(logTag, "onVideoConfEnded");
                    videoConfReady = false;
                }
            });
            sessionEvents.setOnScreenShareEventCallback(new LiveSessionEvents.OnScreenShareEventListener() {
                // The screen share conference flag follows start, update and end. A share actually
                // starting is also reported to the component listener.
                @Override
                public void onScreenShareConfStarted() {
                    postServerLog(logTag, "onScreenShareConfStarted");
                    screenShareConfReady = true;
                }

                @Override
                public void onScreenShareConfUpdated() {
                    postServerLog(logTag, "onScreenShareConfUpdated");
                    screenShareConfReady = true;
                }

                @Override
                public void onScreenShareConfEnded() {
                    postServerLog(logTag, "onScreenShareConfEnded");
                    screenShareConfReady = false;
                }

                @Override
                public void onScreenShareStarted(String pageItemId) {
                    postServerLog(logTag, "onScreenShareStarted pageItemId=" + pageItemId);
                    if (componentListener != null)
                        componentListener.onComponentStarted(MxSession.ComponentType.ScreenShare);
                }

                @Override
                public void onScreenSharePaused() {
                    postServerLog(logTag, "onScreenSharePaused");
                }

                @Override
                public void onScreenShareResumed() {
                    postServerLog(logTag, "onScreenShareResumed");
                }

                @Override
                public void onScreenShareStopped(String pageItemId) {
                    Log.d(logTag, "onScreenShareStopped");
                    postServerLog(logTag, "onScreenShareStopped pageItemId=" + pageItemId);
                }
            });
            sessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener(){

                @Override
                public void onLaserPointerMoved(String pageItemId, long x, long y) {
                }

                @Override
                public void onLaserPointerCleared(String pageItemId) {
                }

                @Override
                public void onPageSharingSwitched() {
                    // A switch counts as file presenting only if page sharing is on and the shared
                    // page is not a screen share page, so switching to a desktop share page
                    // reports nothing here.
                    if (isFileShareStarted()) {
                        Log.d(logTag, "onPageSharingSwitched fileShareStarted");
                        postServerLog(logTag, "onPageSharingSwitched fileShareStarted");
                        if (componentListener != null)
                            componentListener.onComponentStarted(MxSession.ComponentType.FilePresenting);
                    } else {
                        postServerLog(logTag, "onPageSharingSwitched there isn't sharing Page");
                        Log.i(logTag, "onPageSharingSwitched there isn't sharing page!!!");
                    }
                }

                @Override
                public void onPageSharingStopped() {
                    postServerLog(logTag, "onPageSharingStopped");
                }

                @Override
                public void onVideoStatusUpdate(String pageItemId, int state, long seekPos) {
                }
            });

            sessionEvents.setOnRecordEventListener(new LiveSessionEvents.OnRecordEventListener() {

                @Override
                public void onRecordStateChanged(int state) {
                    Log.d(logTag, "onRecordStateChanged state=" + state);
                    postServerLog(logTag, "onRecordStateChanged state=" + state);
                    if (eventListener != null) {
                        eventListener.onSessionRecordStateChanged(state);
                    }
                }
            });
        }
        // Runs on every call, even when the callbacks already exist, so a second subscribeEvents
        // re-subscribes with the same callbacks.
        sessionEvents.subscribeEvents();
    }

    /**
     * Sends a long subscribing request for the binder's comments. The first result arrives in
     * onExecute and later pushes in onResponse, and both go through handleCommentsResponse because
     * that only checks whether any comments exist.
     */
    private void subscribeChatMessages() {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        // Uses the id made in init, which is also the key of the listener registered below.
        // Without init, both would be null.
        request.setRequestId(commentsSubscribeId);
        request.setObjectId(getBinderId());
        request.setSubscribe(true);
        request.addDataItem("property", "comments");
        sdk.registerSubscribeListener(commentsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData responseData = response.getDatas();
                    handleCommentsResponse(responseData);
                } else {
                    Log.w(logTag, "subscribeChatMessages onExecute error!");
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData responseData = response.getDatas();
                    handleCommentsResponse(responseData);
                } else {
                    Log.w(logTag, "subscribeChatMessages onResponse invalid response!");
                }
            }
        });
        sdk.sendLongRequest(request);

    }

    // Removes overdue DS (screen share) pages, keeping only the newest one.
    private void removeOverdueDsPages(List<? extends EntityBase> changedPages) {
        // Walks a copy of the page map because matching entries are removed from the live map
        // inside the loop. changedPages is the same list later passed to listeners or the
        // callback, so pruned pages are also dropped from that notification.
        List<BinderPage> pages = new ArrayList<>(this.pages.values());
        BinderPage max = null;
        for (BinderPage page : pages) {
            if (!page.isScreenShare()) {
                continue;
            }

            // a DS page was already seen: the older of the two is overdue
            if (max != null) {
                // Example: screen share pages A (created at 100) then B (200). A becomes max, then
                // B marks A overdue and becomes max. Seen in the order B then A, A is overdue and
                // B stays max. Either way only the newest remains.
                BinderPage overdue = max.getCreatedTime() > page.getCreatedTime() ? page : max;
                max = (overdue == max) ? page : max;

                Log.i(logTag, "Newer DS page(id={}) exist, page(id={}) is overdue", max.getId(), overdue.getId());
                this.pages.remove(overdue.getId());
                this.allPages.remove(overdue);
                changedPages.remove(overdue);
            } else {
                max = page;
            }
        }
    }

    /**
     * Sends a diagnostic line to the server when the SDK and binder id are set and the policy
     * allows it. It is synchronized so that concurrent callers are checked against the policy one
     * at a time, and the request itself is always sent from the handler's thread or the main
     * thread.
     */
    @Override
    public synchronized void postServerLog(final String tag, final String log) {
        // Before a session is joined there is no binder to log against, so lines are dropped with
        // only a local error.
        if (sdk == null || TextUtils.isEmpty(binderId)) {
            Log.e(logTag, "postServerLog isdk is invalid!");
            return;
        }

        if (!logPolicy.isLogEnabled()) {
            return;
        }

        // On the main thread the request goes out at once. Otherwise it is posted to the handler
        // and sent later on that handler's thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            sendServerLog(tag, log);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendServerLog(tag, log);
                }
            });

        }
    }

    /**
     * Wraps one line as a single-element JSON array of {platform, message}, where message is the
     * ServerLogObject's string form, and posts it to the binder. A failed post is only logged
     * locally.
     */
    private void sendServerLog(String tag, String log) {
        JsonRequest request = new JsonRequest("POST_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);

        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "Android");
            ServerLogObject serverLogObject = new ServerLogObject(tag, log);
            object.put("message", "" + serverLogObject.toString());
            jsonArray.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addDataItem("log", jsonArray);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (!response.isRequestSuccess()) {
                    Log.e(logTag, "postServerLog->onResponse error=" + response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void cleanup() {
        Log.w(logTag, "cleanup");
        if (sessionEvents != null) {
            sessionEvents.cleanup();
            sessionEvents = null;
        }

        unsubscribeComments();
        unsubscribeRosters();
        unsubscribePages();

        rosterListener = null;
        eventListener = null;
        componentListener = null;

        // The cached presenter is dropped so a later getPresenter rebuilds it from current server
        // state.
        presenter = null;


        // Matches the registration in init, after which onSubscribeEvent no longer receives bus
        // events.
        CoreBusProvider.getInstance().unregister(this);
    }

    @Override
    public void deleteAllFiles(final Callback<Void> callback) {
        List<BinderFile> allFiles = getAllFiles();
        if (allFiles == null || allFiles.size() == 0) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        JsonRequest request = new JsonRequest("DELETE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        // When notifications are off for this binder, the deletion is flagged silent.
        if (sdk.isSendNotificationOff(binderId)) {
            request.setSilent(true);
        }
        List<String> fileIds = new ArrayList<>();
        // Collects the ids of the snapshot taken above. The files cache itself changes only when
        // the server later pushes DELETE deltas.
        for (BinderFile file : allFiles) {
            fileIds.add(file.getId());
        }
        request.addDataItem("files", fileIds);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success here means the code type SUCCESS. Any other code, including a non-final
                // one, goes to onError.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteFiles(List<BinderFile> binderFiles, final Callback<Void> callback) {
        if (binderFiles == null || binderFiles.isEmpty()) {
            Log.w(logTag, "deleteFiles(), <files> cannot be empty");
            return;
        }

        postServerLog(logTag, "deleteFiles files=" + binderFiles);
        JsonRequest request = new JsonRequest("DELETE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        if (sdk.isSendNotificationOff(binderId)) {
            request.setSilent(true);
        }
        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : binderFiles) {
            fileIds.add(file.getId());
        }
        request.addDataItem("files", fileIds);
        Log.d(logTag, "deleteFiles(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    // The whole response is sent to the server log on failure before the error
                    // reaches the caller.
                    postServerLog(logTag, "deleteFiles with error=" + response);
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Deletes one page by id. The log line is sent before the null check, and a null page returns
     * without calling the callback.
     */
    public void deletePage(BinderPage page, final Callback<Void> callback) {
        postServerLog(logTag, "deletePage page=" + page);
        if (page == null) {
            Log.w(logTag, "deletePage(), <page> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_DELETE_PAEG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        // The server expects a list of page ids, so the single id is wrapped in a one-element
        // list.
        request.addDataItem("pages", Arrays.asList(page.getId()));
        if (sdk.isSendNotificationOff(binderId)) {
            request.setSilent(true);
        }
        Log.d(logTag, "deletePage(), req=" + request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    postServerLog(logTag, "deletePage with error=" + response);
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void endMeet(final Callback<Boolean> callback) {
        if (TextUtils.isEmpty(meetKey)) {
            return;
        }

        JsonRequest request = new JsonRequest("END_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("meet_key", meetKey);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Responses that are not yet final are skipped, so the callback runs once the
                // request has reached a final result.
                if (!response.isRequestDone()) {
                    return;
                }
                if (response.isRequestSuccess()) {
                    callback.onCompleted(Boolean.TRUE);
                } else {
                    Log.w(logTag, "endMeet response=" + response.toString());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void expelUser(SessionRoster roster, final Callback<Void> callback) {
        if (roster == null) {
            Log.w(logTag, "expelUser: no target roster!");
            return;
        }

        JsonRequest request = new JsonRequest("REMOVE_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("roster_id", roster.getId());
        Log.d(logTag, "expelUser: req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        JsonRequest request = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData responseData = response.getDatas();
                    String url = responseData != null ? responseData.stringValueWithKey("url") : null;
                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(url, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchRecordingUrl(final Callback<String> callback) {
        logMessage("fetchRecordingUrl");
        JsonRequest request = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    String url = null;
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        url = responseData.stringValueWithKey("url");
                    }
                    if (callback != null) {
                        callback.onCompleted(url);
                    }
                } else {
                    logMessage("fetchRecordingUrl failed with error=" + response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public List<BinderFile> getAllFiles() {
        return new ArrayList<>(files.values());
    }

    @Override
    public List<EntityBase> getAllPages() {
        return allPages;
    }

    @Override
    public String getBinderId() {
        return binderId;
    }

    @Override
    public BinderObject getBinderObject() {
        return binderObject;
    }

    @Override
    public Participant getHostRoster() {
        if (binderId == null) {
            Log.e(logTag, "getHostRoster, Meet isn't initialized!");
            return null;
        }

        String hostRosterItemId = sdk.getPropertyStringValue(binderId, "", "host_roster");
        // No host roster item means no host, so null is returned instead of a roster built from an
        // empty id.
        if (TextUtils.isEmpty(hostRosterItemId)) return null;

        String hostRosterId = sdk.getPropertyStringValue(binderId, hostRosterItemId, "id");

        Participant hostRoster = rosters.get(hostRosterId);
        if (hostRoster == null) {
            Log.w(logTag, "getHostRoster, don't find the roster, create new one!");
            hostRoster = new SessionRoster(sdk, binderId, hostRosterItemId);
        }
        return hostRoster;
    }

    @Override
    public List<SessionRoster> getLeftRosters() {
        final List<SessionRoster> leftRosters = new ArrayList<>();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addFilter("is_deleted");
        request.addDataItem("property", "rosters");
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponseData data = response.getDatas();
                if (!response.isRequestSuccess() || data == null) {
                    return;
                }
                for (JsonResponseData data2 : data.datasWithKey("rosters")) {
                    String rosterId = data2.stringValueWithKey("id");
                    // Entries without an id are skipped instead of becoming rosters with an empty
                    // id.
                    if (TextUtils.isEmpty(rosterId)) {
                        Log.e(logTag, "getLeftRosters, invalid RosterId");
                        continue;
                    }
                    SessionRoster roster = new SessionRoster(sdk, binderId, rosterId);
                    leftRosters.add(roster);
                }
            }
        });

        return leftRosters;
    }

    @Override
    public Participant getMyRoster() {
        if (binderId == null) {
            Log.e(logTag, "getMyRoster, Meet isn't initialized!");
            return null;
        }

        String myRosterItemId = sdk.getPropertyStringValue(binderId, "", "myself_roster");
        String myRosterId = sdk.getPropertyStringValue(binderId, myRosterItemId, "id");

        myRoster = (SessionRoster) rosters.get(myRosterId);
        if (myRoster == null) {
            Log.w(logTag, "getMyRoster, don't find the roster, create new one!");
            myRoster = new SessionRoster(sdk, binderId, myRosterItemId);
            rosters.put(myRosterId, myRoster);
        }

        return myRoster;
    }

    @Override
    public BinderPage getPageById(String pageId) {
        // A null id returns null at once instead of being passed to the map lookup.
        if (pageId == null) return null;

        return pages.get(pageId);
    }

    @Override
    public Participant getParticipantByRosterId(String participantId) {

        return rosters.get(participantId);
    }

    @Override
    public Participant getParticipantBySSRC(long ssrc) {
        for (Participant participant : rosters.values()) {
            if (((SessionRoster)participant).getSsrc() == ssrc) {
                return participant;
            }
        }

        return null;
    }


    @Override
    public List<Participant> getParticipants() {
        return new ArrayList<>(rosters.values());
    }

    @Override
    public Participant getPresenter() {

        if (sdk == null) return null;

        String presenterRosterId = sdk.getPropertyStringValue(binderId, null, "presenter_roster");
        if(presenter == null || !StringUtils.equals(presenter.getParticipantId(), presenterRosterId)) {
            presenter = new SessionRoster(sdk, binderId, presenterRosterId);
        }

        return presenter;
    }

    @Override
    public int getRecordingState() {
        if (sdk == null) return 0;

        return sdk.getPropertyIntValue(binderId, null, "recording_status");
    }

    @Override
    public String getSessionKey() {
        return meetKey;
    }

    @Override
    public String getSessionTopic() {
        // Returns an empty string rather than null before a session is joined.
        if (sdk == null || TextUtils.isEmpty(binderId)) {
            return "";
        }

        return sdk.getPropertyStringValue(binderId, "", "topic");
    }

    @Override
    public BinderPage getSharingPage() {
        if (sdk == null || binderId == null) return null;

        BinderPage page = null;
        String pageId = sdk.getPropertyStringValue(binderId, null, "page_share_sharing_page");

        if (StringUtils.isNotEmpty(pageId)) {
            page = pages.get(pageId);
            if (page == null) {
                page = new BinderPage();
                page.setObjectId(binderId);
                page.setId(pageId);
                pages.put(pageId, page);
            }
        }

        return page;
    }

    @Override
    public UserBinder getUserBinder(){
        String userBoardId = sdk.getPropertyStringValue(binderId, "", "user_board");
        UserBinder userBinder =null;
        if (!StringUtils.isEmpty(userBoardId)) {
            userBinder = new UserBinder();
            userBinder.setId(userBoardId);
            userBinder.setObjectId(sdk.getUserId());
        }
        return userBinder;
    }

    /**
     * Scans only the page cache, so a shared page counts only once it has been loaded, pushed or
     * created by getSharingPage.
     */
    @Override
    public boolean hasDSPage() {
        // page type 80 marks a desktop share page
        for (final BinderPage page : pages.values()) {
            if(page.getType() == 80) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the SDK and listeners, makes the chat subscription id and joins the core bus. It must
     * come before startMeet or joinMeet, whose success path relies on both the SDK and that id.
     */
    @Override
    public void init(MxBinderSdk sdk, OnLiveSessionEventListener eventListener, OnSessionRosterEventsListener rosterListener) {
        Log.w(logTag, "init");
        this.sdk = sdk;

        this.eventListener = eventListener;
        this.rosterListener = rosterListener;

        commentsSubscribeId = UUID.randomUUID().toString();

        CoreBusProvider.getInstance().register(this);
    }

    @Override
    public void inviteToMeet(List<String> emails, List<String> userIds,
							 List<String> uniqueIds, List<String> teamIds,
                             Map<String, List<String>> crossOrgUniqueIds, final String inviteMessage,
							 final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("MEET_INVITE_IN_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
           request.addDataItem("unique_ids", uniqueIds);
        }
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }
        if (crossOrgUniqueIds != null && !crossOrgUniqueIds.isEmpty()) {
            List<Map<String, Object>> crossOrgUsers = new ArrayList<>();
            // Each org becomes one entry. For example {orgA: [u1, u2]} turns into [{org_id: orgA,
            // unique_ids: [u1, u2]}].
            for (String orgId:crossOrgUniqueIds.keySet()) {
                Map<String, Object> crossOrgUser = new HashMap<>();
                crossOrgUser.put("org_id", orgId);
                crossOrgUser.put("unique_ids", crossOrgUniqueIds.get(orgId));
                crossOrgUsers.add(crossOrgUser);
            }
            // On API levels below KITKAT the list is sent as the JSON string JsonHelper produces;
            // on newer levels the list itself is added.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(crossOrgUsers));
            } else {
                request.addDataItem("cross_org_unique_ids", crossOrgUsers);
            }
        }
        logMessage("inviteToMeet(), req = " + request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    logMessage("inviteToMeet(), success");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logMessage("inviteToMeet(), failed with error=" + response.getErrorDescription() + " errorCode=" + response.getErrorCode());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reflects the voice conference callbacks only, not whether anyone is actually speaking or
     * dialed in.
     */
    @Override
    public boolean isAudioConfReady() {
        return audioConfReady;
    }

    @Override
    public boolean isAudioStarted() {
        for (Participant roster : rosters.values()) {
            if (roster.getVoipStatus() != Participant.VoipStatus.None || roster.getCallInStatus() != Participant.CallInStatus.None) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isChatStarted() {
        return chatStarted;
    }

    @Override
    public boolean isFileShareStarted() {

        if (!isPageSwitched()) return false;

        BinderPage page = getSharingPage();
        if (page == null) return false;

        return !page.isScreenShare();
    }

    @Override
    public boolean isFlexible() {
        if (sdk == null) return false;

        return sdk.getPropertyBoolValue(binderId, null, "is_flexible");
    }

    /**
     * Reads the role from the SDK each time. Callers such as ServerLogPolicy updates and
     * stopScreenSharing therefore always see current server state.
     */
    @Override
    public boolean isHost() {
        if (sdk == null) return false;

        return sdk.getPropertyBoolValue(binderId, null, "is_host");
    }

    @Override
    public boolean isMeetLocked() {
        return sdk.getPropertyBoolValue(binderId, "", "is_locked");
    }

    @Override
    public boolean isOtherVideoStarted() {
        Collection<Participant> rosters = this.rosters.values();
        if(rosters == null) return false;

        for (Participant p : rosters) {
            if (((SessionRoster)p).isVideoBroadcasting() && !p.isMyself()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isPageSwitched() {
        if (sdk == null || TextUtils.isEmpty(binderId)) {
            return false;
        }

        boolean switched = sdk.getPropertyBoolValue(binderId, null, "page_share_is_started");
        Log.d(logTag, "isPageSwitched switched=" + switched);

        return switched;
    }

    @Override
    public boolean isPresenter() {
        if (sdk == null) return false;

        boolean presenter = sdk.getPropertyBoolValue(binderId, null, "is_presenter");
        Log.d(logTag, "isPresenter() isPresenter=" + presenter);

        return presenter;
    }

    @Override
    public boolean isScreenShareConfReady() {
        return screenShareConfReady;
    }

    @Override
    public boolean isScreenShareStarted() {

        if (!isPageSwitched()) return false;

        BinderPage page = getSharingPage();
        if (page == null) return false;

        return page.isScreenShare();
    }

    @Override
    public boolean isUCMeet() {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("property", "tags");
        final AtomicBoolean isUCMeet = new AtomicBoolean(false);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData responseData = response.getDatas();
                    if (responseData == null) {
                        return;
                    }
                    List<JsonResponseData> dataItems = responseData.datasWithKey("tags");
                    if (dataItems == null) {
                        return;
                    }
                    for (JsonResponseData data : dataItems) {
                        BinderTag tag = new BinderTag();
                        tag.setId(data.stringValueWithKey("id"));
                        tag.setObjectId(binderId);

                        if ("API_MXCallFlag".equals(tag.getName())
                                && Boolean.TRUE.toString().equals(tag.getValue())) {
                            isUCMeet.set(true);
                        }
                    }
                }
            }
        });
        return isUCMeet.get();
    }

    @Override
    public boolean isVideoConfReady() {

        return videoConfReady;
    }

    @Override
    public boolean isVideoStarted() {
        long status = sdk.getPropertyLongValue(binderId, null, "session_video_status");
        Log.d(logTag, "isOtherVideoStarted, binderId={}, status={}", binderId, status);
        return status == 10;
    }

    /**
     * Builds the JOIN_MEET request with whichever of key and roster name are present, then first
     * resolves the meet's user binder through queryMeet. The built request and the caller's
     * callback go to JoinMeetQueryCallback, the completion of that query. With an empty key,
     * queryMeet returns early and nothing further happens.
     */
    @Override
    public void joinMeet(String meetKey, String myRosterName, final Interactor.Callback<String> callback) {
        Log.d(logTag, "joinMeet sessionId=" + meetKey);
        final JsonRequest request = new JsonRequest("JOIN_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        if(!TextUtils.isEmpty(meetKey)) {
            request.addDataItem("meet_key", meetKey);
        }

        if(!TextUtils.isEmpty(myRosterName)) {
            request.addDataItem("my_roster_name", myRosterName);
        }

        queryMeet(meetKey, new JoinMeetQueryCallback(this, request, callback));
    }

    /**
     * Sends a prepared join request. On success the caller's callback runs first, and then the
     * response is parsed, which sets the binder id and meet key and starts the event and chat
     * subscriptions.
     */
    public void joinMeet(final JsonRequest request, final Interactor.Callback<String> callback) {
        Log.d(logTag , "request=="+request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(meetKey);
                    }
                    JsonResponseData responseData = response.getDatas();
                    parseAndSubscribeSession(responseData);

                } else if (response.isRequestDone()) {
                    int errCode = response.getErrorCode();
                    String errMsg = response.getErrorDescription();
                    Log.e(logTag, "joinMeet OnResponse = " + errCode + " desc=" + errMsg);
                    callback.onError(errCode, errMsg);
                } else {
                    Log.e(logTag, "joinMeet OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    @Override
    public void leaveMeet(final Interactor.Callback<Boolean> callback) {
        postServerLog(logTag, "leaveMeet mSessionId=" + meetKey);
        if (!TextUtils.isEmpty(meetKey)) {
            JsonRequest request = new JsonRequest("LEAVE_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.addDataItem("meet_key", meetKey);
            sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess() || response.isRequestPending()) {
                        callback.onCompleted(true);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onCompleted(true);
            } else {
                Log.w(logTag, "leaveMeet mSessionId is null!");
            }
        }
    }

    @Override
    public void lockMeet(final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("MEET_LOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        Log.d(logTag, "lockMeet: req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }


    /**
     * Otto bus handler, active between init and cleanup. Only event id 506 is handled, and only
     * when this user is the presenter: it sends the event's arg1 as the video status and its Long
     * source as the seek position for the shared page.
     */
    @Subscribe
    public void onSubscribeEvent(CoreEvent coreEvent) {
        switch (coreEvent.getId()) {
            case 506:
                if(isPresenter()) {
                    long eventSource = (Long)coreEvent.getSource();
                    int status = coreEvent.arg1;
                    setVideoStatus(getSharingPage().getId(), status, eventSource, null);
                }
                break;
        }
    }

    @Override
    public void reclaimHost(final Callback<Boolean> callback) {
        logMessage("reclaimHost ");

        JsonRequest request = new JsonRequest("RECLAIM_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(logTag, "reclaimHost: failed with error=" + response.getErrorDescription());
                    logMessage("reclaimHost failed with error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void removeOnFilePageEventListener(OnFilePageEventListener listener) {
        filePageListeners.remove(listener);
    }

    /**
     * Handles the full file list from the pages subscription. On any non-null response it first
     * clears all three caches, then rebuilds them on success and reports the page list, or reports
     * the error, to the callback if one was given.
     */
    private void handlePagesResponse(JsonResponse response, Callback<List<EntityBase>> callback) {
        Log.w(logTag, "handlePagesResponse response=" + response);
        logMessage("handlePagesResponse response=" + response);
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }

        // Clearing first means a full load replaces the cache, so files and pages deleted since
        // the last load disappear. A failed response leaves the caches empty.
        allPages.clear();
        pages.clear();
        files.clear();

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<EntityBase> pageList = new ArrayList<>();
            JsonResponseData responseData = response.getDatas();
            if (responseData != null) {
                List<JsonResponseData> fileItems = responseData.datasWithKey("files");
                if (fileItems != null) {
                    for (JsonResponseData fileItem : fileItems) {
                        String fileId = fileItem.stringValueWithKey("id");
                        BinderFile file = files.get(fileId);
                        if (file == null) {
                            file = new BinderFile();
                            file.setId(fileId);
                            file.setObjectId(binderId);
                            files.put(fileId, file);
                        }
                        // A file with pages contributes one entry per page, while a file with no
                        // pages is listed as the file itself. Two files, one with pages p1 and p2
                        // and one empty, give [p1, p2, file2].
                        List<JsonResponseData> pageItems = fileItem.datasWithKey("pages");
                        if (pageItems == null || pageItems.isEmpty()) {
                            pageList.add(file);
                        } else {
                            for (JsonResponseData pageItem : pageItems) {
                                String pageId = pageItem.stringValueWithKey("id");
                                BinderPage page = pages.get(pageId);
                                if (page == null) {
                                    page = new BinderPage();
                                    page.setId(pageId);
                                    page.setObjectId(binderId);
                                    // A page id seen twice in one response is added to the map and
                                    // allPages once but listed twice in pageList.
                                    pages.put(pageId, page);
                                    allPages.add(page);
                                }
                                pageList.add(page);
                            }
                        }
                    }

                    // Pruning runs only when a files list was present. It drops all but the newest
                    // screen share page from the caches and from pageList.
                    removeOverdueDsPages(pageList);
                }
            }

            if(callback != null) {
                callback.onCompleted(pageList);
            }
        } else {
            if(callback !=null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Fires the Chat component callback and sets chatStarted on the first response that carries at
     * least one comment. Later responses do nothing once the flag is set.
     */
    private void handleCommentsResponse(JsonResponseData responseData) {
        List<JsonResponseData> commentItems = responseData.datasWithKey("comments");
        if (!chatStarted && commentItems != null && commentItems.size() != 0) {
            if(componentListener != null) {
                componentListener.onComponentStarted(MxSession.ComponentType.Chat);
            }
            chatStarted = true;
        }
    }

    /**
     * Handles the initial roster list. Each roster not yet in the map is created and stored, and
     * component status is rechecked right after each new one. The log policy is refreshed once at
     * the end from the full set.
     */
    private void handleRostersResponse(JsonResponseData responseData) {
        List<JsonResponseData> rosterItems = responseData.datasWithKey("rosters");
        for (JsonResponseData rosterItem : rosterItems) {
            String rosterId = rosterItem.stringValueWithKey("id");
            if (TextUtils.isEmpty(rosterId)) {
                Log.e(logTag, "handleRostersResponse, invalid RosterId");
                continue;
            }
            // Converts the roster item id to the participant id because the map is keyed by
            // participant id.
            String participantId = SessionRoster.itemId2ParticipantId(sdk, binderId, rosterId);
            Participant roster = rosters.get(participantId);
            if (roster == null) {
                roster = new SessionRoster(sdk, binderId, rosterId);
                rosters.put(roster.getParticipantId(), roster);
                updateComponentStatus();
            }
        }

        updatePolicyFromRosters();
    }

    /**
     * Routes each pushed roster change to enter, update or leave by its operation string. Entries
     * without an id are skipped, and any other operation value matches no case and is ignored.
     */
    private void handleRostersUpdated(JsonResponseData responseData) {
        List<JsonResponseData> rosterItems = responseData.datasWithKey("rosters");
        for (JsonResponseData rosterItem : rosterItems) {
            String rosterId = rosterItem.stringValueWithKey("id");
            if (TextUtils.isEmpty(rosterId)) {
                Log.e(logTag, "handleRostersUpdated, invalid RosterId");
                continue;
            }

            String operation = rosterItem.stringValueWithKey("operation");

            Log.d(logTag, "handleRostersUpdated rosterId=" + rosterId + " operation=" + operation);
            switch (operation) {
                case "ADD":
                    onRosterEnter(rosterId);
                    break;
                case "UPDATE":
                    onRosterUpdated(rosterId);
                    break;
                case "DELETE":
                    onRosterLeft(rosterId);
                    break;
            }
        }
    }

    /**
     * Adds a roster pushed as ADD unless it is already known, so a repeated ADD causes no second
     * enter callback. A new roster is stored before status is rechecked and the listener is told.
     */
    private void onRosterEnter(String rosterId) {
        Log.d(logTag, "onRosterEnter rosterId= " + rosterId);

        String participantId = SessionRoster.itemId2ParticipantId(sdk, binderId, rosterId);
        Participant roster = rosters.get(participantId);
        if (roster != null) return;

        roster = new SessionRoster(sdk, binderId, rosterId);
        rosters.put(roster.getParticipantId(), roster);

        updateComponentStatus();

        if(rosterListener != null) {
            rosterListener.onRosterEnter(roster);
        }

        postServerLog(logTag, "onRosterEnter participant=" + roster+" rosterId=" + rosterId + " participant count=" + rosters.size());
    }

    /**
     * Removes a roster pushed as DELETE. The log line is written before removal, so its count
     * still includes the leaving participant. An unknown roster is logged and nothing else
     * happens.
     */
    private void onRosterLeft(String rosterId) {

        String participantId = SessionRoster.itemId2ParticipantId(sdk, binderId, rosterId);
        Participant roster = rosters.get(participantId);


        postServerLog(logTag, "onRosterLeft participant=" + roster+ " rosterItemId=" + rosterId + " participant count=" + rosters.size()+ " participantId=" + participantId);

        if(roster != null) {
            rosters.remove(roster.getParticipantId());

            if(rosterListener != null) {
                rosterListener.onRosterLeft(roster);
            }
        }
    }

    /**
     * Handles an UPDATE by rechecking component status and telling the listener. An unknown roster
     * gets a new SessionRoster that is passed on but not stored. The getMyRoster call also caches
     * the local roster if it is missing.
     */
    private void onRosterUpdated(String rosterId) {
        Log.d(logTag, "onRosterUpdated rosterId= " + rosterId);

        String participantId = SessionRoster.itemId2ParticipantId(sdk, binderId, rosterId);
        Participant roster = rosters.get(participantId);
        if (roster != null) {
            Log.d(logTag, "onRosterUpdate, find the roster!!!");
        } else {
            Log.e(logTag, "onRosterUpdated can't find participant with Id="+rosterId);
            roster = new SessionRoster(sdk, binderId, rosterId);
        }

        Log.d(logTag, "onRosterUpdated myRosterId="+getMyRoster().getParticipantId());

        updateComponentStatus();

        if(rosterListener != null) {
            rosterListener.onRosterUpdate(roster);
        }

        postServerLog(logTag, "onRosterUpdated participant=" + roster+" participant count="+rosters.size());

    }

    /**
     * Looks up the user binder for a meet key, owned by the current user. An empty key returns
     * without calling back. A successful response with no data completes with null.
     */
    private void queryMeet(String meetKey, final Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(meetKey)) {
            Log.w(logTag, "queryMeet(), <meetId> cannot be empty!");
            return;
        }
        JsonRequest request = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.addDataItem("meet_key", meetKey);
        Log.d(logTag, "queryMeet(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserBinder userBinder = null;
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        // This local binderId hides the field, so the query does not change the
                        // session's binder id.
                        String binderId = responseData.stringValueWithKey("id");
                        userBinder = new UserBinder();
                        userBinder.setId(binderId);
                        userBinder.setObjectId(sdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(userBinder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Records the binder id and meet key from a start or join response, then starts the event and
     * chat subscriptions. Rosters and pages wait for the session-ready event that these
     * subscriptions deliver.
     */
    private void parseAndSubscribeSession(JsonResponseData responseData) {
        binderId = responseData.stringValueWithKey("board_id");


        binderObject = new BinderObject();
        binderObject.setObjectId(binderId);

        meetKey = responseData.stringValueWithKey("meet_key");

        Log.w(logTag, "parseAndSubscribeSession mBinderId=" + binderId + " mSessionId=" + meetKey);
        subscribeEvents();
        subscribeChatMessages();
    }

    /**
     * Handles pushed deltas from the pages subscription. Each file item is sorted by operation
     * into per-kind lists without touching the page caches. Then created files, deleted files,
     * created pages and deleted pages are applied and announced, in that order.
     */
    private void handlePagesUpdate(JsonResponse response) {
        Log.d(logTag, "handlePagesUpdate response=" + response);
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFile> addedFiles = new ArrayList<>();
            List<BinderFile> updatedFiles = new ArrayList<>();
            List<BinderFile> removedFiles = new ArrayList<>();
            List<BinderPage> addedPages = new ArrayList<>();
            List<BinderPage> updatedPages = new ArrayList<>();
            List<BinderPage> removedPages = new ArrayList<>();
            JsonResponseData responseData = response.getDatas();
            if (responseData != null) {
                List<JsonResponseData> fileItems = responseData.datasWithKey("files");
                if (fileItems != null) {
                    for (JsonResponseData fileItem : fileItems) {
                        String fileId = fileItem.stringValueWithKey("id");
                        String operation = fileItem.stringValueWithKey("operation");
                        JsonResponseData event = fileItem.dataWithKey("event");
                        // A file that is already cached is reused. Either way, onFilesCreated puts
                        // it back in the map and announces it.
                        if ("ADD".equals(operation)) {
                            BinderFile file = files.get(fileId);
                            if (file == null) {
                                file = new BinderFile();
                                file.setId(fileId);
                                file.setObjectId(binderId);
                            }
                            addedFiles.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFile file = files.get(fileId);
                            if (file != null) {
                                if (event != null) {
                                    String eventName = event.stringValueWithKey("name");
                                    if ("FILE_UPLOAD".equals(eventName)) {
                                        // upload status changes are not acted on here
                                    } else if ("FILE_CONVERT_STATUS_CHANGED".equals(eventName)) {

                                        // Conversion statuses of 40 and above count as failure, so
                                        // 40 or 60 notify listeners while 20 does not. An update
                                        // for a file that is not cached is dropped.
                                        int convertStatus = event.intValueWithKey("file_convert_status");

                                        if (convertStatus >= 40) {
                                            notifyFileConvertFailed(file);
                                        }
                                    }
                                }

                                updatedFiles.add(file);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // Removed from the cache right away. onFilesDeleted removes it again,
                            // which has no further effect, and then notifies listeners.
                            BinderFile file = files.remove(fileId);
                            if (file != null) {
                                removedFiles.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // Page operations carry the page id under page_id, while the item's id
                            // field is the file. Only pages not yet cached are treated as new.
                            String pageId = fileItem.stringValueWithKey("page_id");
                            BinderPage page = pages.get(pageId);
                            if (page == null) {
                                page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binderId);
                                addedPages.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            String pageId = fileItem.stringValueWithKey("page_id");
                            BinderPage page = pages.get(pageId);
                            if (page != null) {
                                updatedPages.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            // Only cached pages can be reported as deleted. An unknown page id is
                            // ignored.
                            String pageId = fileItem.stringValueWithKey("page_id");
                            BinderPage page = pages.get(pageId);
                            if (page != null) {
                                removedPages.add(page);
                            }
                        }
                    }
                }
            }

            if (!addedFiles.isEmpty()) {
                onFilesCreated(addedFiles);
            }

            if (!removedFiles.isEmpty()) {
                onFilesDeleted(removedFiles);
            }

            if (!addedPages.isEmpty()) {
                onPagesCreated(addedPages);
            }

            if (!removedPages.isEmpty()) {
                onPagesDeleted(removedPages);
            }
        }
    }

    /**
     * Marks the file with the failure status 40 and tells every file/page listener. A null file
     * skips the marking but is still passed to listeners.
     */
    private void notifyFileConvertFailed(BinderFile file) {
        if (file != null) {
            file.setConvertStatus(40);
        }
        for (OnFilePageEventListener listener : filePageListeners) {
            listener.onFileConvertFailed(file);
        }
    }

    /**
     * Adds each file to the cache and tells all listeners about it before moving to the next file.
     */
    private void onFilesCreated(List<BinderFile> files) {
        for (BinderFile file : files) {
            this.files.put(file.getId(), file);
            for (OnFilePageEventListener listener : filePageListeners) {
                listener.onFileCreated(file);
            }
        }
    }

    private void onFilesDeleted(List<BinderFile> files) {
        for (BinderFile file : files) {
            this.files.remove(file.getId());
            for (OnFilePageEventListener listener : filePageListeners) {
                listener.onFileDeleted(file);
            }
        }
    }

    /**
     * Adds the pages to the map and allPages, then prunes older screen share pages. The list
     * handed to listeners may therefore have lost an older screen share page it held on entry.
     */
    private void onPagesCreated(List<BinderPage> pages) {
        int pageCount = pages.size();
        Log.i(logTag, "onBinderPagesCreated pages=" + pageCount);
        postServerLog(logTag, "onBinderPagesCreated pages=" + pageCount);
        for (BinderPage page : pages) {
            Log.d(logTag, "onBinderPagesCreated page=" + page);
            this.pages.put(page.getId(), page);
            allPages.add(page);
        }

        removeOverdueDsPages(pages);

        for (OnFilePageEventListener listener : filePageListeners) {
            listener.onPageCreated(pages);
        }
    }

    /**
     * Removes the pages from both caches before calling listeners, so a listener that reads the
     * caches no longer finds them. Listeners are called from a copy, so one that removes itself
     * while being notified does not disturb the loop.
     */
    private void onPagesDeleted(List<BinderPage> pages) {
        int pageCount = pages.size();
        Log.i(logTag, "onBinderPagesDeleted pages=" + pageCount);
        postServerLog(logTag, "onBinderPagesDeleted pages=" + pageCount);

        List<OnFilePageEventListener> listeners = new ArrayList<>(pageCount);
        listeners.addAll(filePageListeners);
        for (BinderPage page : pages) {
            Log.d(logTag, "onBinderPagesDeleted page=" + page);
            this.pages.remove(page.getId());
            allPages.remove(page);
        }

        for (OnFilePageEventListener listener : listeners) {
            listener.onPageDeleted(pages);
        }
    }

    @Override
    public void retrievePages(final Callback<List<EntityBase>> callback) {
        postServerLog(logTag, "retrievePages");
        unsubscribePages();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        pagesSubscribeId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(pagesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handlePagesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handlePagesUpdate(response);
            }
        });
        request.setRequestId(pagesSubscribeId);
        request.setObjectId(binderId);
        request.setSubscribe(true);
        // The is_load_pages filter asks for each file's pages, which handlePagesResponse reads
        // from the "pages" key.
        request.addFilter("is_load_pages");
        request.addDataItem("property", "files");
        Log.d(logTag, "retrievePages(), req=" + request);
        sdk.sendLongRequest(request);
    }

    /**
     * Replaces any earlier roster subscription with a new long one. The initial list goes to
     * handleRostersResponse and pushed changes go to handleRostersUpdated. Failed responses are
     * dropped without a log line.
     */
    private void subscribeRosters() {

        logMessage("subscribeRosterList");

        unsubscribeRosters();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        rosterSubscribeId = UUID.randomUUID().toString();
        request.setRequestId(rosterSubscribeId);
        request.setObjectId(binderId);
        request.addDataItem("property", "rosters");
        request.setSubscribe(true);
        sdk.registerSubscribeListener(rosterSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData responseData = response.getDatas();
                    handleRostersResponse(responseData);
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData responseData = response.getDatas();
                    handleRostersUpdated(responseData);
                }
            }
        });
        sdk.sendLongRequest(request);
    }

    /**
     * Sends text to the server log under this class's tag. It has the same gating as
     * postServerLog.
     */
    private void logMessage(String text) {
        postServerLog(logTag, text);
    }

    @Override
    public void sameUser(SessionRoster participant, SessionRoster target, final Callback<Void> callback) {
        if (participant == null || target == null) {
            if (callback != null) {
                callback.onError(0, null);
            }
            return;
        }

        JsonRequest request = new JsonRequest("MATCH_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.setItemId(participant.getId());
        request.addDataItem("roster_id", target.getId());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setDesktopShareStatus(final MxScreenShareProvider.ScreenShareStatus status, final Callback<Void> callback) {

        Log.w(logTag, "setDesktopShareStatus state=" + status);
        logMessage("setDesktopShareStatus state=" + status);
        if (getSharingPage() == null || !getSharingPage().isScreenShare()) {
            Log.e(logTag, "setDesktopShareStatus mDSPage is null!");
            logMessage("setDesktopShareStatus there isn't screenshare page");
            return;
        }

        JsonRequest request = new JsonRequest("SET_DESKTOP_SHARING_STATE");
        request.setObjectId(getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("page_id", getSharingPage().getId());
        request.addDataItem("state", status.getValue());

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    // Only final failures are reported. A pending failure is ignored while the
                    // request is still in progress, and without a callback a final failure is only
                    // logged.
                    if (response.isRequestDone()) {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        } else {
                            logMessage("setDesktopShareStatus fail to set state=" + response);
                            Log.e(logTag, "setDesktopShareStatus fail to set state=" + response);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setHostTo(final Participant participant, final Callback<Boolean> callback) {
        logMessage("setHostTo participant="+participant);
        JsonRequest request = new JsonRequest("SET_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("roster_id", ((SessionRoster) participant).getId());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                }
                else {
                    Log.e(logTag, "setHostTo failed to set host to " + ((SessionRoster)participant).getEmail());
                    logMessage("setHostTo failed error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setOnComponentStatusListener(OnComponentStartedListener l) {
        componentListener = l;
    }

    @Override
    public void setPresenterTo(final Participant participant, final Callback<Boolean> callback) {
        logMessage("setPresenterTo participant="+participant);
        JsonRequest request = new JsonRequest("SET_PRESENTER");
        request.setObjectId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("roster_id", ((SessionRoster) participant).getId());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                }
                else {
                    Log.e(logTag, "setPresenterTo failed to set presenter to " + ((SessionRoster)participant).getEmail());
                    logMessage("setPresenterTo error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setPresenterToSelf(final boolean grabonidle, final Callback<Boolean> callback) {
        logMessage("setPresenterTo participant="+getMyRoster());
        JsonRequest request = new JsonRequest("SET_PRESENTER");
        request.setObjectId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        if(grabonidle) {
            request.addDataItem("GRAB_ON_IDLE", Boolean.TRUE);
        }
        request.addDataItem("roster_id", ((SessionRoster) getMyRoster()).getId());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                }
                else {
                    Log.e(logTag, "setPresenterTo failed to set presenter to " + ((SessionRoster)getMyRoster()).getEmail());
                    logMessage("setPresenterTo error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setVideoStatus(final String pageId, final int status, long seekPos, final Callback<Void> callback) {
        postServerLog(logTag, "setVideoStatus pageId=" + pageId + " status=" + status);
        if (pageId == null || pageId.isEmpty()) {
            Log.w(logTag, "setVideoStatus(), <page> cannot be null!");
            return;
        }
        JsonRequest request = new JsonRequest("VIDEO_UPDATE_STATUS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("page_id", pageId);
        request.addDataItem("state", status);
        request.addDataItem("timestamp", seekPos);
        Log.d(logTag, "setVideoStatus(), req=" + request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    postServerLog(logTag, "setVideoStatus with error=" + response);
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void startMeet(MxSessionProvider.MxSessionConfig config, final Callback<String> callback) {
        Log.d(logTag, "startMeet topic=" + config.topic + " meetBinderId=" + config.meetBinderId + " originalBinderId=" + config.originalBinderId);
        final JsonRequest request = new JsonRequest("START_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isEmpty(config.topic)) {
            // don't set the topic
        } else {
            request.addDataItem("topic", config.topic);
        }

        if (StringUtils.isEmpty(config.originalBinderId)) {
            // don't add this parameter
        } else {
            request.addDataItem("original_board_id", config.originalBinderId);
        }

        if (StringUtils.isEmpty(config.meetBinderId)) {
            // don't add this parameter
        } else {
            request.addDataItem("board_id", config.meetBinderId);
        }

        request.addDataItem("auto_recording", config.autoRecordEnabled);
        request.addDataItem("is_flexible", Boolean.TRUE);
        if (config.isAudioCall || config.isUCCall) {
            // The tag list is added inside the try, so a JSONException while building the tag
            // leaves the request without tags but it is still sent.
            final List<JSONObject> tags = new ArrayList<>();
            JSONObject jsonTag = new JSONObject();
            try {
                jsonTag.put("key", "API_MXCallFlag");
                jsonTag.put("value", Boolean.TRUE.toString());
                tags.add(jsonTag);
                request.addDataItem("tags", tags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(config.personalRoom != null) {
            String meetKey = config.personalRoom.getSessionKey();
            request.addDataItem("meet_key", meetKey);
        }

        request.addDataItem("iscall", config.isUCCall);

        Log.d(logTag, "startMeet(), request=" + request);

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(meetKey);
                    }
                    JsonResponseData jsonData = response.getDatas();
                    parseAndSubscribeSession(jsonData);

                } else if (response.isRequestDone()) {
                    int errCode = response.getErrorCode();
                    String errMsg = response.getErrorDescription();
                    Log.e(logTag, "startMeet, OnResponse = " + errCode + " desc=" + errMsg);
                    callback.onError(errCode, errMsg);
                } else {
                    Log.e(logTag, "startMeet, OnResponse, the request is pending, waiting for success");
                }
            }
        });

    }

    @Override
    public void stopPageSharing(final Interactor.Callback<Void> callback) {
        logMessage("stopPageSharing mSdk=" + sdk);
        if (sdk == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        JsonRequest request = new JsonRequest("STOP_PAGE_SHARING");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logMessage("stopPageSharing failed with error=" + response.getErrorDescription() + " errorCode=" + response.getErrorCode());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void stopScreenSharing(final Callback<Void> callback) {
        Log.w(logTag, "stopScreenSharing isPresetner="+isPresenter());
        postServerLog(logTag, "stopScreenSharing isPresetner="+isPresenter());
        if (getSharingPage() == null || !getSharingPage().isScreenShare()) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            postServerLog(logTag, "stopScreenSharing not sharing page");
            return;
        }

        setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus.Stopped, new Callback<Void>(){
            @Override
            public void onCompleted(Void data) {
                // The shared page is checked again after the state change, because it may have
                // changed meanwhile. If it is no longer a screen share page, the page is not
                // deleted and the callback completes.
                if (getSharingPage() != null && getSharingPage().isScreenShare()) {
                    deletePage(getSharingPage(), new Callback<Void>() {
                        @Override
                        public void onCompleted(Void data) {
                            stopPageSharing(new Interactor.Callback<Void>(){
                                @Override
                                public void onCompleted(Void data) {
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    if (callback != null) {
                                        callback.onError(errorCode, errorMessage);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (callback != null) {
                                callback.onError(errorCode, errorMessage);
                            }
                        }
                    });
                } else {
                    if ( callback != null) {
                        callback.onCompleted(null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void switchToMeet(final Callback<Void> callback) {
        if (StringUtils.isEmpty(binderId)) {
            Log.w(logTag, "switchToMeet: no binder id!");
            return;
        }
        logMessage("switchToMeet()");
        JsonRequest request = new JsonRequest("UPDATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("iscall", Boolean.FALSE);
        Log.d(logTag, "switchToMeet(), request={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    logMessage("switchToMeet() success!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logMessage("switchToMeet() failed!");
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void switchToPage(final String pageId, final Callback<Void> callback) {
        logMessage("switchToPage pageId=" + pageId);
        JsonRequest request = new JsonRequest("SWITCH_PAGE");
        request.setObjectId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("page_id", pageId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    Log.e(logTag, "switchToPage to " + pageId + " failed");
                    logMessage("switchToPage failed pageId=" + pageId+" error=" + response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void unlockMeet(final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("MEET_UNLOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        Log.d(logTag, "unlockMeet: req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            }
        });
    }

}
