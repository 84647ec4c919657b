/*
 * Connects a live meeting session to the native video engine (AVProvider) and keeps a map of video
 * tracks, keyed by roster id, for the UI listener. initWith stores the SDK and session and
 * subscribes to session video events. joinVideo then reads conference properties into a
 * VideoConfig, creates the engine singleton and joins. Engine callbacks arrive through the
 * IAVProviderSink methods; they add, update or remove tracks and forward each change to the event
 * listener. leaveVideo tears everything down and nulls sdk and liveSession, so initWith must run
 * again before any later join.
 */
package com.belrazo.meetsdk.video;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MxVideoProviderImp implements MxComponent, MxVideoProvider, AVProvider.IAVProviderSink {
    private static final String TAG = "MxVideoProviderImp";
    private Context context;
    private MxBinderSdk sdk;
    private AVProvider avProvider;
    private AVProvider.VideoConfig videoConfig;
    private LiveSessionEvents sessionEvents;
    private LiveSessionInteractor liveSession;
    private CameraCaptureImp cameraCapture;
    /**
     * Keyed by roster id. The local track is stored under the local participant's id, so each
     * participant has at most one entry. The map is created in initWith, so every callback that
     * reads it depends on initWith having run.
     */
    private ConcurrentHashMap<String, VideoTrack> videoTracks;
    /**
     * Null means no spotlight. It is written both by setSpotlightVideoTrack and by the engine's
     * onAVSpotlightChanged, and the last writer wins.
     */
    private VideoTrackImp spotlightTrack;

    /**
     * Held until the engine answers the join attempt, then nulled after the first report so the
     * caller hears exactly once.
     */
    private ApiCallback<Void> joinCallback;
    private VideoProvider.OnVideoEventListener eventListener;
    private MxVideoProvider.OnVideoLeftListener leftListener;
    /**
     * Becomes true only when onAVStatus reports the Joined status, not in the join success
     * callback. It gates the getters, quitVideo and setSpotlightVideoTrack.
     */
    private boolean joined = false;
    /**
     * Set when the conference address is not yet published. onVideoConfStarted then retries
     * doJoinVideo, and both join callbacks clear it.
     */
    private boolean joinPending = false;

    /**
     * Only stores the context and an empty config. initWith must still supply the SDK and session
     * before any join.
     */
    public MxVideoProviderImp(Context context) {
        this.videoConfig = new AVProvider.VideoConfig();
        this.context = context;
    }

    /**
     * Reads the binder's "video_conf_address" property. An empty or null result means the
     * conference has not started, so doJoinVideo defers the join.
     */
    private boolean isServerAddressEmpty() {
        String serverAddress = sdk.getPropertyStringValue(liveSession.getBinderId(), "", "video_conf_address");
        postLogToServer("serverInfoNotReady and serverAddress is " + serverAddress);
        Log.i(TAG, "serverInfoNotReady and serverAddress is " + serverAddress);
        if (TextUtils.isEmpty(serverAddress))
            return true;
        else
            return false;
    }

    /**
     * Copies the per-binder conference properties into videoConfig.tpConfig just before each join
     * attempt. Port properties are read as long and narrowed to int. isBroadcast is always forced
     * to false. quality is not touched here, so the logged value is whatever the config already
     * held.
     */
    private void fillVideoConfig() {
        videoConfig.tpConfig.meetId = sdk.getPropertyStringValue(liveSession.getBinderId(), "", "video_conf_id");
        videoConfig.tpConfig.serverAddr = sdk.getPropertyStringValue(liveSession.getBinderId(), "", "video_conf_server_name");
        videoConfig.tpConfig.token = sdk.getPropertyStringValue(liveSession.getBinderId(), "", "video_conf_token");
        String serverUrl = sdk.getPropertyStringValue(liveSession.getBinderId(), "", "video_conf_server_url");
        postLogToServer("Video server url: " + serverUrl);
        videoConfig.tpConfig.serverUrl = serverUrl;
        // Requires getMyRoster() to be non-null; otherwise this line throws before the join is
        // issued.
        videoConfig.tpConfig.rosterId = liveSession.getMyRoster().getParticipantId();
        videoConfig.tpConfig.udpPort = (int) sdk.getPropertyLongValue(liveSession.getBinderId(), "", "video_udp_port");
        videoConfig.tpConfig.tcpPort = (int) sdk.getPropertyLongValue(liveSession.getBinderId(), "", "video_tcp_port");
        videoConfig.isBroadcast = false;
        videoConfig.isPresenter = sdk.getPropertyBoolValue(liveSession.getBinderId(), "", "is_presenter");
        postLogToServer("queryVideoConfConfig meetID=" + videoConfig.tpConfig.meetId + " serverAddr=" + videoConfig.tpConfig.serverAddr + " quality=" + videoConfig.quality + " isBroadCast=" + videoConfig.isBroadcast + " isPresenter=" + videoConfig.isPresenter + " rosterId="+videoConfig.tpConfig.rosterId);
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup");
        // Passes a null callback, so the engine's leave result is not reported to anyone.
        leaveVideo(null);
    }

    @Override
    public AVProvider getAvProvider() {
        return avProvider;
    }

    @Override
    public CameraCapture getCameraCapture() {
        // Returns null rather than a stale object until the engine has reported Joined.
        if(!joined) {
            Log.e(TAG,"Component invalid return null cameracapture!");
            return null;
        }

        return cameraCapture;
    }

    @Override
    public VideoTrack getSpotlightVideoTrack() {
        if(!joined) {
            Log.e(TAG,"Component invalid return null spotlight video track!");
            return null;
        }

        return spotlightTrack;
    }

    @Override
    public List<VideoTrack> getVideoTracks() {
        if(!joined) {
            Log.e(TAG,"Component invalid return empty track list!");
            return new ArrayList<>();
        }

        // Returns a snapshot copy, so callers can iterate while engine callbacks add or remove
        // entries.
        return new ArrayList<VideoTrack>(videoTracks.values());
    }

    /**
     * Must be called before joinVideo because doJoinVideo reads sdk and liveSession without null
     * checks. Only onVideoConfStarted does anything, and only while a join is pending.
     */
    public void initWith(MxBinderSdk sdk, LiveSessionInteractor liveSession) {
        this.sdk = sdk;
        this.liveSession = liveSession;
        cameraCapture = new CameraCaptureImp(this);
        videoTracks = new ConcurrentHashMap<>();
        // leaveVideo cleans up and nulls this object, so once the provider has left, a conference
        // start no longer triggers a retry.
        sessionEvents = new LiveSessionEvents(this.sdk, this.liveSession.getBinderId());
        sessionEvents.setOnVideoEventCallback(new LiveSessionEvents.OnVideoEventListener() {
            @Override
            public void onVideoConfStarted() {
                if (joinPending) {
                    doJoinVideo();
                }
            }

            @Override
            public void onVideoConfEnded() {

            }

            @Override
            public void onVideoConfUpdated() {

            }
        });
        sessionEvents.subscribeEvents();
    }

    @Override
    public boolean isComponentValid() {
        return joined;
    }

    /**
     * A non-null avProvider means a join already started or finished, so the call fails with error
     * 1282 without touching the stored listener. While a join is pending, avProvider is still
     * null, so this guard does not apply.
     */
    public void joinVideo(VideoProvider.OnVideoEventListener eventListener, ApiCallback<Void> callback) {

        Log.w(TAG, "joinVideo");
        if (avProvider != null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1282));
            }
            Log.e(TAG, "Already joined video");
            return;
        }
        joinCallback = callback;
        this.eventListener = eventListener;

        // May return early with joinPending set. In that case the callback stays stored until the
        // retry resolves it.
        doJoinVideo();
    }

    @Override
    public void onAVActiveSpeakerChanged(AVProvider avProvider, String rosterID) {
        Log.i(TAG, "onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);
        postLogToServer("onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);
        if (!videoTracks.containsKey(rosterID)) {
            Log.w(TAG, "onAVVideoActiveSpeakerChanged, Can not find the track");
            return;
        }

        VideoTrackImp track = (VideoTrackImp) videoTracks.get(rosterID);
        if (eventListener != null) {
            eventListener.onActiveSpeakerVideoTrackChanged(this, track);
        }
    }

    @Override
    public void onAVBlockedStatus(AVProvider avProvider, boolean isBlocked, String rosterID) {
        Log.i(TAG, "onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);
        postLogToServer("onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);
        if (!videoTracks.containsKey(rosterID)) {
            Log.w(TAG, "onAVVideoBlockedStatus, Can not find the track");
            return;
        }
        VideoTrackImp track = (VideoTrackImp) videoTracks.get(rosterID);
        // The blocked flag is stored on the track before listeners hear of it, so they read a
        // consistent state.
        track.setVideoBlocked(isBlocked);
        if (eventListener != null) {
            eventListener.onVideoTrackStuckStatusChanged(this, track, isBlocked);
        }
    }

    /**
     * Routes to the local or peer handler. If the participant is unknown but a track exists for
     * the id, the peer path runs. For example, broadcasted=false for a departed peer still removes
     * and cleans up its track, while broadcasted=true finds the existing entry and adds nothing.
     */
    @Override
    public void onAVBroadcasted(AVProvider avProvider, boolean broadcasted, String rosterID) {
        Log.i(TAG, "onAVVideoBroadcasted, rosterID=" + rosterID + " broadcasted=" + broadcasted);
        if (liveSession == null) {
            Log.w(TAG, "onAVVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }
        Participant p = liveSession.getParticipantByRosterId(rosterID);
        if (p == null) {
            Log.w(TAG, "onAVVideoBroadcasted and participant = null");
            if (!videoTracks.containsKey(rosterID))
                return;
        }
        if (p != null && p.isMyself()) {
            // myself
            onSelfBroadcasted(broadcasted, rosterID);
        } else {
            // peer
            onPeerBroadcasted(broadcasted, rosterID);
        }
    }

    /**
     * Maps the engine code to a SessionError and notifies the left listener before the event
     * listener. It does not call leaveVideo, so tracks and the engine instance stay until cleanup
     * or quitVideo.
     */
    @Override
    public void onAVError(AVProvider avProvider, AVProvider.AVErrorCode avErrorCode) {
        Log.i(TAG, "onAVError, code=" + avErrorCode);
        postLogToServer("onAVError, code=" + avErrorCode);
        SessionError error = SessionErrorImp.fromAVErrorCode(avErrorCode);
        if (leftListener != null) {
            leftListener.onVideoLeft(this);
        }
        if (eventListener != null) {
            eventListener.onVideoDisconnected(this, error);
        }
    }

    @Override
    public void onAVSelfVideoEnabled(AVProvider avProvider, boolean enabled) {
        Log.i(TAG, "onAVVideoSelfVideoEnabled, isEnabled=" + enabled);
        if (liveSession == null) {
            Log.w(TAG, "onAVVideoSelfVideoEnabled, mLiveSessionModel == null!");
            return;
        }

        // The local participant's id is the map key for the local track in both branches below.
        Participant myself = liveSession.getMyRoster();
        if (enabled) {
            // Enabling only creates a track when the camera capture has none, so repeated enable
            // events reuse the same track.
            VideoTrackImp track = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
            if (track == null) {

                track = new VideoTrackImp(this);
                track.setVideoTrackType(VideoTrack.VideoTrackType.Local);
                track.setParticipant(myself);
                // Any stale entry under the local id is dropped first, so the new track replaces
                // it without a removal event.
                if (videoTracks.containsKey(myself.getParticipantId())) {
                    videoTracks.remove(myself.getParticipantId());
                }

                videoTracks.put(myself.getParticipantId(), track);
                cameraCapture.setLocalVideoTrack(track);
                if (eventListener != null) {
                    Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoTrackAdded rosterID=" + myself.getParticipantId());
                    eventListener.onVideoTrackAdded(this, track);
                }
            }

            // Not change state to connected, it must wait for peer whether can receive the video.
            track.setVideoBlocked(true);
            if (eventListener != null) {
                Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoBlockStatusChanged - isBlocked=true rosterID=" + myself.getParticipantId());
                eventListener.onVideoTrackStuckStatusChanged(this, track, true);
            }
        } else {
            // A disable event without a local track is logged and ignored.
            if (cameraCapture.getLocalVideoTrack() == null) {
                Log.e(TAG, "onAVVideoSelfVideoEnabled, local track is null");
                return;
            }

            VideoTrackImp track = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
            // The track is detached from the camera capture even when the map no longer holds it,
            // but it is cleaned up and announced only if it was still mapped.
            cameraCapture.setLocalVideoTrack(null);
            if (videoTracks.containsKey(myself.getParticipantId())) {
                videoTracks.remove(myself.getParticipantId());
                if (eventListener != null) {
                    Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoTrackRemoved rosterID=" + myself.getParticipantId());
                    eventListener.onVideoTrackRemoved(this, track);
                }
                track.cleanup();
            }
        }
    }

    @Override
    public void onAVSizeChanged(AVProvider avProvider, int width, int height, String rosterID) {
        Log.i(TAG, "onAVVideoSizeChanged, rosterID=" + rosterID + " width=" + width + " height=" + height);
        postLogToServer("onAVVideoSizeChanged, rosterID=" + rosterID + " width=" + width + " height=" + height);
        if (!videoTracks.containsKey(rosterID)) {
            Log.w(TAG, "onAVVideoSizeChanged, Can not find the track");
            return;
        }

        // Stores a fresh dimension object on the track, so later listeners never share a mutable
        // instance with earlier ones.
        VideoTrackImp track = (VideoTrackImp) videoTracks.get(rosterID);
        VideoTrack.VideoDimension dimension = new VideoTrack.VideoDimension();
        dimension.width = width;
        dimension.height = height;
        track.setVideoDimension(dimension);
        if (eventListener != null) {
            eventListener.onVideoTrackDimensionChanged(this, track, dimension);
        }
    }

    @Override
    public void onAVSpotlightChanged(AVProvider avProvider, String rosterID) {
        Log.i(TAG, "onAVVideoSpotlightChanged, rosterID=" + rosterID);
        postLogToServer("onAVVideoSpotlightChanged, rosterID=" + rosterID);
        VideoTrackImp track = null;
        // A null roster id clears the spotlight. An unknown non-null id returns early and leaves
        // the previous spotlight in place.
        if (rosterID != null) {
            if (!videoTracks.containsKey(rosterID)) {
                Log.w(TAG, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            }

            track = (VideoTrackImp) videoTracks.get(rosterID);
        }

        spotlightTrack = track;
        if (eventListener != null) {
            eventListener.onSpotlightVideoTrackChanged(this, track);
        }
    }

    @Override
    public void onAVStatus(AVProvider avProvider, AVProvider.MXVideoStatus status, boolean isMultiStream) {
        Log.i(TAG, "onAVStatus, status=" + status);
        postLogToServer("onAVStatus, status=" + status);
        // Joined is the only status that changes state. Joining is only forwarded, and every other
        // status is just logged.
        if (AVProvider.MXVideoStatus.kAVVideoStatusJoined == status) {
            joined = true;
            if (eventListener != null) {
                eventListener.onVideoConnected(this);
            }
        } else if (AVProvider.MXVideoStatus.kAVVideoStatusJoining == status) {
            if (eventListener != null) {
                eventListener.onVideoConnecting(this);
            }
        }
    }

    @Override
    public void onSessionReconnecting() {

    }

    @Override
    public void onSessionReconnected() {

    }

    @Override
    public void onSessionReconnectingTimeout() {

    }

    @Override
    public void postLogToServer(String txt) {
        // Once leaveVideo has nulled liveSession, messages go to the local log under a fixed tag
        // instead of the server.
        if (liveSession == null) {
            Log.w("ClientToServerLog", txt);
            return;
        }
        liveSession.postServerLog("MxVideoProviderImpl", txt);
    }

    @Override
    public void quitVideo(ApiCallback<Void> callback) {
        Log.w(TAG, "quitVideo");
        // Error 260 is reported when the engine never reached Joined. This includes a join that is
        // still pending.
        if (!joined) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }

        // Tears down tracks and the engine first, so the left listener sees an already emptied
        // provider.
        leaveVideo(toAvProviderCallback(callback));
        if (leftListener != null) {
            leftListener.onVideoLeft(this);
        }
    }

    @Override
    public void setOnLeftListener(MxVideoProvider.OnVideoLeftListener listener) {
        leftListener = listener;
    }

    @Override
    public void setSpotlightVideoTrack(VideoTrack track, ApiCallback<Void> callback) {
        if(!joined) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "Set spotlight track failed because of invalid component");
            return;
        }

        AVProvider.ApiCallback cb = toAvProviderCallback(callback);

        if (track != null) {
            VideoTrackImp trackImp = (VideoTrackImp) track;
            // A track not in the map reports completion without contacting the engine and leaves
            // the spotlight unchanged.
            if (!videoTracks.containsKey(trackImp.getSender().getParticipantId())) {
                Log.e(TAG, "setSpotlight, Can not find such track");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                return;
            }

            avProvider.setSpotlight(trackImp.getSender().getParticipantId(), cb);
            Log.i(TAG, "setSpotlight, Set spotlight to rosterID " + trackImp.getSender().getParticipantId());
            // Updated right after the engine call, before its result arrives. A later
            // onAVSpotlightChanged overwrites it with what the engine reports.
            spotlightTrack = trackImp;
        } else {
            avProvider.setSpotlight(null, cb);
            Log.i(TAG, "setSpotlight, Cancle the spotlight");
            spotlightTrack = null;
        }
    }

    /**
     * Defers when the conference address is missing, creates and configures the engine singleton
     * only once, then refills the config and proxy and starts the join. Failures are reported
     * through joinCallback.
     */
    private void doJoinVideo() {
        // Server info not ready yet; join again once the video conference has started.
        if (isServerAddressEmpty()) {
            joinPending = true;
            return;
        }

        if (avProvider == null) {
            postLogToServer("joinVideoImp need initialize Video Module");
            try {
                // Registers this object as the sink, so every engine event reaches the
                // IAVProviderSink methods of this class.
                avProvider = AVProvider.getInstance(context, this);
                avProvider.setOnServerLogListener(new OnServerLogListener() {
                    @Override
                    public void onOutputServerLog(int level, String txt) {
                        // Engine messages meant for the server go through the session's server
                        // log, or the local fallback after leaving.
                        postLogToServer(txt);
                    }
                });
                // Native messages below Info are not requested. The switch maps Info, Warn and
                // Error to local debug, warning and error logs and drops any other level.
                avProvider.setNativeLogLevel(MXLogLevel.Info);
                avProvider.setOnNativeLogListener(new OnNativeLogListener() {
                    @Override
                    public void onOutputLocalLog(MXLogLevel level, String log) {
                        switch (level) {
                            case Info:
                                Log.d("MXVideo_JNI", log);
                                break;
                            case Warn:
                                Log.w("MXVideo_JNI", log);
                                break;
                            case Error:
                                Log.e("MXVideo_JNI", log);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } catch (Exception ex) {
                // Resets the engine reference so a later joinVideo passes the guard at the top.
                // The caller receives error 261 once and the pending flag is cleared.
                avProvider = null;
                ex.printStackTrace();
                if (joinCallback != null) {
                    SessionError error = SessionErrorImp.getError(261);
                    joinCallback.onFailed(error);
                    joinCallback = null;
                }
                joinPending = false;
                return;
            }
        }

        postLogToServer("joinVideoImp get configuration");
        // The config is refilled on every attempt, so a retry after onVideoConfStarted picks up
        // the properties published by then.
        fillVideoConfig();
        postLogToServer("joinVideoImp start joinVideo");

        NetworkProxy proxyConfig = null;
        // The proxy is forwarded only when one is configured with a non-empty host. Otherwise
        // proxyConfig stays null.
        if (MXProxyInfoUtil.getInstance().getProxy() != null && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            proxyConfig = new NetworkProxy();
            proxyConfig.proxy = MXProxyInfoUtil.getInstance().getProxy().proxy;
            proxyConfig.port = MXProxyInfoUtil.getInstance().getProxy().port;
            proxyConfig.authorization = MXProxyInfoUtil.getInstance().getProxy().authorization;
            proxyConfig.name = MXProxyInfoUtil.getInstance().getProxy().name;
            proxyConfig.pass = MXProxyInfoUtil.getInstance().getProxy().pass;
            proxyConfig.httpEnabled = MXProxyInfoUtil.getInstance().getProxy().httpEnabled;
            proxyConfig.httpsEnabled = MXProxyInfoUtil.getInstance().getProxy().httpsEnabled;
            proxyConfig.socket5Enabled = MXProxyInfoUtil.getInstance().getProxy().socket5Enabled;
        }

        AVProvider.ApiCallback callback = new AVProvider.ApiCallback() {
            @Override
            public void onFailed(AVProvider.AVErrorCode avErrorCode) {
                Log.d(TAG, "joinVideo onFailed, errorCode=" + avErrorCode);
                joinPending = false;
                // A failed join releases the engine singleton and nulls the reference, which lets
                // joinVideo be called again. The caller always gets error 1, whatever the engine
                // code was.
                if (avProvider != null) {
                    AVProvider.releaseInstance();
                    avProvider = null;
                }
                if (joinCallback != null) {
                    SessionError error = SessionErrorImp.getError(1);
                    joinCallback.onFailed(error);
                    joinCallback = null;
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "joinVideo onSuccess!");
                joinPending = false;
                // Success only completes the caller's callback; the joined flag waits for the
                // Joined status in onAVStatus.
                if (joinCallback != null) {
                    joinCallback.onCompleted(null);
                    joinCallback = null;
                }
            }
        };

        avProvider.joinVideo(videoConfig, proxyConfig, callback);
    }

    /**
     * Iterating keySet while removing is allowed on a ConcurrentHashMap. The final clear catches
     * any entries added during the loop. For the local participant, the camera capture is detached
     * and the camera switched off before the removal event fires.
     */
    private void removeAllTracks() {
        for (String rosterId : videoTracks.keySet()) {
            VideoTrackImp track = (VideoTrackImp) videoTracks.get(rosterId);
            videoTracks.remove(rosterId);
            if (track != null) {
                // Requires every track to have a sender; getSender() is dereferenced without a
                // null check.
                if (track.getSender().isMyself()) {
                    if (cameraCapture.getLocalVideoTrack() != null) {
                        cameraCapture.setLocalVideoTrack(null);
                        cameraCapture.switchOffCamera(null);
                    }
                }

                if (eventListener != null) {
                    eventListener.onVideoTrackRemoved(this, track);
                }
                track.cleanup();
            }
        }

        videoTracks.clear();
    }

    /**
     * Order matters. joined drops first so the getters stop serving objects. Tracks are removed
     * while cameraCapture and the listener still exist. The engine is then told to leave and
     * released. Last, sdk and liveSession are dropped, after which only initWith makes a new join
     * possible.
     */
    private void leaveVideo(AVProvider.ApiCallback callback) {
        postLogToServer("leaveVideoImp");
        joined = false;
        if (sessionEvents != null) {
            sessionEvents.cleanup();
            sessionEvents = null;
        }

        removeAllTracks();
        if (avProvider != null) {
            avProvider.leaveVideo(callback);
            AVProvider.releaseInstance();
            avProvider = null;
        }

        if (cameraCapture != null) {
            cameraCapture = null;
        }

        if(spotlightTrack != null) {
            spotlightTrack = null;
        }

        liveSession = null;
        sdk = null;
    }

    /**
     * Only an active broadcast changes anything here: it unblocks the local track that
     * onAVSelfVideoEnabled had marked blocked. broadcasted=false and a missing local track do
     * nothing.
     */
    private void onSelfBroadcasted(boolean broadcasted, String rosterID) {
        postLogToServer("onAVSelfVideoBroadcasted broadcasted=" + broadcasted);
        if (cameraCapture.getLocalVideoTrack() != null) {
            if (broadcasted) {
                VideoTrackImp track = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
                track.setVideoBlocked(false);
                if (eventListener != null) {
                    Log.i(TAG, "onAVSelfVideoBroadcasted, onVideoBlockStatusChanged isBlocked=false");
                    eventListener.onVideoTrackStuckStatusChanged(this, track, false);
                }
            }
        }
    }

    /**
     * Adapts a caller callback to the engine callback type, converting engine error codes with
     * fromAVErrorCode. A null input yields null, so the engine receives no callback.
     */
    private static AVProvider.ApiCallback toAvProviderCallback(final ApiCallback<Void> callback) {
        AVProvider.ApiCallback cb = (callback != null) ? new AVProvider.ApiCallback() {

            @Override
            public void onSuccess() {
                Log.d(TAG, "AVProvider.onSuccess");
                callback.onCompleted(null);
            }

            @Override
            public void onFailed(AVProvider.AVErrorCode err) {
                Log.i(TAG, "AVProvider.onFailed, code=" + err);
                SessionError error = SessionErrorImp.fromAVErrorCode(err);
                callback.onFailed(error);
            }
        } : null;

        return cb;
    }

    private void onPeerBroadcasted(boolean broadcasted, String rosterID) {
        postLogToServer("onAVPeerVideoBroadcasted broadcasted=" + broadcasted + " rosterId=" + rosterID);

        if (liveSession == null) {
            Log.w(TAG, "onAVPeerVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }

        // A peer track is added only once per roster id, so repeated broadcast events for the same
        // peer are ignored. A stop event removes the track, notifies the listener and then cleans
        // it up.
        if (broadcasted) {
            if (!videoTracks.containsKey(rosterID)) {
                VideoTrackImp track = new VideoTrackImp(this);
                track.setVideoTrackType(VideoTrack.VideoTrackType.Remote);
                track.setParticipant(liveSession.getParticipantByRosterId(rosterID));
                videoTracks.put(rosterID, track);
                if (eventListener != null) {
                    Log.i(TAG, "onAVPeerVideoBroadcasted, onVideoTrackAdded rosterID=" + rosterID);
                    eventListener.onVideoTrackAdded(this, track);
                }
            }
        } else {
            if (videoTracks.containsKey(rosterID)) {
                VideoTrackImp track = (VideoTrackImp) videoTracks.get(rosterID);
                videoTracks.remove(rosterID);
                if (eventListener != null) {
                    Log.i(TAG, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + rosterID);
                    eventListener.onVideoTrackRemoved(this, track);
                }
                track.cleanup();
            }
        }
    }
}
