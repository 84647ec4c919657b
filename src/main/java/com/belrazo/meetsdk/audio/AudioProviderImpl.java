/*
 * Connects the SDK's voice interface to a shared native audio controller for one live session.
 * initWith must run first: it stores the binder SDK and session interactor, which every later
 * config read and roster lookup uses, and subscribes to session voice events. joinVoip first
 * checks that the audio server address property is present. If it is not, joinVoip parks the
 * request until the conference-started event arrives or a 15-second timer fails it; otherwise it
 * builds the audio config from binder properties and joins through a lazily created controller.
 * Controller notifications then flip componentValid, track the user's own mute state in
 * myVoipStatus and fan out to the roster, left and event listeners. Reconnect and cleanup paths
 * tear the controller down and, on reconnect, rejoin with the remembered mute state.
 */
package com.belrazo.meetsdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.audio.AudioConfig;
import com.belrazo.audio.AudioController;
import com.belrazo.audio.AudioErrorCode;
import com.belrazo.audio.AudioRoster;
import com.belrazo.audio.AudioRosterNetwork;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.util.ErrorConverter;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxtp.EdgeServerInfo;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one controller reference at a time; it is created on join and dropped by
 * cleanupAudio, while the session references live from initWith until cleanup.
 */
public class AudioProviderImpl implements MxVoipProvider, MxComponent {
    private static final String TAG = "AudioProviderImpl";
    /**
     * Supplies binder id, own roster and SSRC-to-participant lookups; most operations assume it is
     * non-null, so it must be set by initWith before joining.
     */
    private LiveSessionInteractor liveSessionInteractor;
    /**
     * Replaced on every joinVoip call; onSessionReconnected reuses the last one it holds.
     */
    private VoipProvider.OnVoipEventListener voipEventListener;
    /**
     * Subscription for host mute, conference start/end and failover events, created in initWith
     * and released in cleanup.
     */
    private LiveSessionEvents liveSessionEvents;
    private MxBinderSdk binderSdk;
    private AudioController audioController;
    private Context context;
    /**
     * Becomes true only when the controller reports Joined and goes false in cleanup or
     * cleanupAudio; mute, DTMF and peer operations refuse to run while it is false.
     */
    private boolean componentValid = false;
    /**
     * One-shot: notifyVoipLeft calls it at most once and then clears it, so a new listener must be
     * set for each session.
     */
    private MxVoipProvider.OnVoipLeftListener leftListener;
    private MxVoipProvider.OnVoipRosterEventListener rosterEventListener;
    /**
     * Own status as last reported; None means onSessionReconnected will not rejoin, while Mute or
     * Unmute makes it rejoin with that mute state.
     */
    private Participant.VoipStatus myVoipStatus = Participant.VoipStatus.None;
    private AudioController.OnACEventListener acEventListener;
    /**
     * Pending join waiting for the conference-started event; it is cleared either when that event
     * runs it or when the join timeout fires.
     */
    private ServerInfoListener serverInfoListener;

    public AudioProviderImpl(Context context) {
        this.context = context;
    }

    /**
     * Built once and kept across controller instances, because initAudioController runs again
     * after cleanupAudio has dropped the controller.
     */
    private void createAcEventListener() {
        if (acEventListener != null) {
            return;
        }
        acEventListener = new AudioController.OnACEventListener() {
            @Override
            public void onACStatusNotification(AudioController acObj, AudioController.AudioSessionState eStatus) {
                // States not handled here are ignored.
                switch (eStatus) {
                    case Joining:
                        Log.i(TAG, "onACStatusNotification Joining");
                        if (voipEventListener != null) {
                            voipEventListener.onVoipConnecting(AudioProviderImpl.this);
                        }
                        break;

                    case Leaving:
                        Log.i(TAG, "onACStatusNotification leaving");
                        break;

                    // Resetting to None here prevents a later reconnect from rejoining audio the
                    // user already left.
                    case Left:
                        Log.i(TAG, "onACStatusNotification Left");
                        postLogToServer("onACStatusNotification Left");
                        myVoipStatus = Participant.VoipStatus.None;

                        notifyVoipLeft();
                        break;

                    // The only place componentValid becomes true, so controls stay rejected until
                    // the controller itself confirms the join.
                    case Joined:
                        Log.w(TAG, "onACStatusNotification Joined ");
                        postLogToServer("onACStatusNotification joined");
                        componentValid = true;
                        if (voipEventListener != null) {
                            voipEventListener.onVoipConnected(AudioProviderImpl.this);
                        }
                        break;
                }

            }

            @Override
            public void onACRostersUpdated(AudioController acObj, List<AudioRoster> roster) {
                Log.d(TAG, "onACRosterUpdated roster count:" + roster.size() + " mLiveSessionInteractor=" + liveSessionInteractor);
                postLogToServer("onACRosterUpdated roster count:" + roster.size() + " mLiveSessionInteractor=" + liveSessionInteractor);

                // The roster listener sees every update, including the user's own entry, before
                // own status is derived below.
                if (rosterEventListener != null) {
                    rosterEventListener.onVoipRostersUpdated(roster);
                }
                // Finds the user's own entry by SSRC and copies its mute flag; for example, with
                // own SSRC 42 and an entry with ssrc 42 and isMuted true, myVoipStatus becomes
                // Mute.
                for (AudioRoster r : roster) {
                    if (audioController.getSSRC() == r.ssrc) {
                        postLogToServer("onACRosterUpdated selfAudio status changed r.isMuted=" + r.isMuted);
                        myVoipStatus = r.isMuted ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute;
                        break;
                    }
                }
            }

            @Override
            public void onACRostersLeft(AudioController acObj, List<AudioRoster> roster) {
                Log.d(TAG, "onACRosterLeft roster" + roster + " mLiveSessionInteractor=" + liveSessionInteractor);
                postLogToServer("onACRosterLeft roster" + roster + " mLiveSessionInteractor=" + liveSessionInteractor);

                if (rosterEventListener != null) {
                    rosterEventListener.onVoipRostersLeft(roster);
                }
                // The user's own entry leaving sets None, so reconnect will not try to rejoin.
                for (AudioRoster r : roster) {
                    if (audioController.getSSRC() == r.ssrc) {
                        postLogToServer("onACRosterLeft selfAudio status changed to left ");
                        myVoipStatus = Participant.VoipStatus.None;
                        break;
                    }
                }
            }

            @Override
            public void onACDeviceVolumeLevel(AudioController acObj, long speakerlevel, long micLevel) {
                Log.i(TAG, "onACDeviceVolumeLevel speaker= " + speakerlevel + " micphone=" + micLevel);
            }

            @Override
            public void onACError(AudioController acObj, AudioErrorCode eError) {
                Log.e(TAG, "onACError code=" + eError);
                postLogToServer("onACError code=" + eError);
                // mask the audio errormessage
                SessionError error = ErrorConverter.convert(MxSession.ComponentType.Audio, 0, eError.getValue());
                // The one-shot left listener fires before the event listener receives the
                // converted error.
                notifyVoipLeft();

                if (voipEventListener != null) {
                    voipEventListener.onVoipDisconnected(AudioProviderImpl.this, error);
                }
            }

            @Override
            public void onACActiveSpeakers(AudioController acObj, long[] ssrcs) {
                Log.i(TAG, "");
                postLogToServer("onACStreamActivedSpeakers speakers=" + Arrays.toString(ssrcs));

                // A null or empty speaker array produces no callback; otherwise participants are
                // looked up in the same order as the SSRCs.
                if (ssrcs != null && ssrcs.length != 0) {
                    if (voipEventListener != null) {
                        List<Participant> participantList = new ArrayList<>();
                        for (int i = 0; i < ssrcs.length; i++) {
                            participantList.add(liveSessionInteractor.getParticipantBySSRC(ssrcs[i]));
                        }
                        voipEventListener.onActiveSpeakers(AudioProviderImpl.this, participantList);
                    }
                }
            }

            @Override
            public void onACRosterNetworkInfo(AudioController acObj, AudioRosterNetwork[] audioRosterNetworks) {
                Log.i(TAG, "onACNetworkIndication mxRosterNetworks size= " + audioRosterNetworks.length);
                // Entries whose SSRC matches no participant are logged and dropped, so the list
                // passed on can be shorter than the array, or even empty.
                if (audioRosterNetworks != null && audioRosterNetworks.length > 0) {
                    ArrayList<VoipProvider.VoipQualityData> voipQualityDatas = new ArrayList<>();
                    for (int i = 0; i < audioRosterNetworks.length; i++) {
                        VoipProvider.VoipQualityData voipQualityData = new VoipProvider.VoipQualityData();
                        Participant participant = liveSessionInteractor.getParticipantBySSRC(audioRosterNetworks[i].ssrc);
                        if (participant != null) {
                            voipQualityData.participant = participant;
                            // The controller's quality is mapped to VoipQuality through its
                            // numeric value.
                            voipQualityData.quality = VoipProvider.VoipQuality.valueOf(audioRosterNetworks[i].quality.getValue());
                            voipQualityDatas.add(voipQualityData);
                        } else
                            Log.e(TAG, "onACRostersNetwork can't find the participant! ssrc=" + audioRosterNetworks[i].ssrc);
                    }
                    if (voipEventListener != null)
                        voipEventListener.onVoipQualityUpdated(AudioProviderImpl.this, voipQualityDatas);
                }
            }
        };
    }

    /**
     * Clearing the listener after one call means the several paths that signal leaving (Left
     * status, error, conference end, quit) reach it only once.
     */
    private void notifyVoipLeft() {
        if (leftListener != null) {
            leftListener.onVoipLeft(this);
            leftListener = null;
        }
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup");
        postLogToServer("cleanup Audio Controller");
        componentValid = false;
        cleanupAudio();

        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }
        myVoipStatus = Participant.VoipStatus.None;
        liveSessionInteractor = null;
        binderSdk = null;
    }

    @Override
    public Participant.VoipStatus getAudioStatusBySSRC(long ssrc) {
        postLogToServer("getAudioStatusBySSRC ssrc=" + ssrc + " mAudioController=" + audioController);
        // Before the Joined event, or after cleanup, the method answers None without querying the
        // controller; any controller status not listed also falls through to None.
        if (audioController != null && isComponentValid()) {
            AudioController.AudioStatus as = audioController.getAudioStatusBySSRC(ssrc);
            switch (as) {
                case NotJoin:
                    return Participant.VoipStatus.None;
                case Muted:
                    return Participant.VoipStatus.Mute;
                case Unmuted:
                    return Participant.VoipStatus.Unmute;
            }
        }
        return Participant.VoipStatus.None;
    }

    @Override
    public Long getSelfSSRC() {
        // Returns 0 while no controller exists.
        return audioController != null ? audioController.getSSRC() : 0L;
    }

    @Override
    public void initWith(MxBinderSdk binderSdk, LiveSessionInteractor liveSessionInt) {
        Log.i(TAG, "initWith sessionInteractor=" + liveSessionInt);
        this.binderSdk = binderSdk;
        this.liveSessionInteractor = liveSessionInt;

        // Events are bound to the session's binder id and start arriving only after
        // subscribeEvents below.
        liveSessionEvents = new LiveSessionEvents(binderSdk, liveSessionInt.getBinderId());
        liveSessionEvents.setOnVoiceEventCallback(new LiveSessionEvents.OnVoiceEventListener() {
            @Override
            public void onAudioConfStarted() {
                postLogToServer("onAudioConfStarted");
                // Runs the parked join once and clears it; the pending join timeout then finds the
                // listener null and does nothing.
                if (serverInfoListener != null) {
                    serverInfoListener.onServerInfoReady();
                    serverInfoListener = null;
                }
            }

            @Override
            public void onAudioConfEnded() {
                Log.w(TAG, "onAudioConfEnded");
                postLogToServer("onAudioConfEnded");
                notifyVoipLeft();
            }

            @Override
            public void onAudioConfUpdated() {
                // With a null callback, quitVoip finishes by calling cleanup, which also releases
                // the session references.
                postLogToServer("onAudioConfUpdated: audio server failed-over");
                quitVoip(null);
            }

            @Override
            public void onAudioMutedByHost() {
                Log.i(TAG, "onAudioMutedByHost audio muted by host!");
                postLogToServer("onAudioMutedByHost");
                // Host mute goes through the normal muteSelf path with no callback; if the
                // component is not valid it is only logged.
                muteSelf(null);
            }

            @Override
            public void onAudioUnmutedByHost() {
                Log.i(TAG, "onAudioMutedByHost audio unmuted by host!");
                unmuteSelf(null);
            }
        });
        liveSessionEvents.subscribeEvents();
    }

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    @Override
    public boolean isMuted() {
        // An invalid component reports muted as true, while a valid component without a controller
        // reports false.
        if (!componentValid) {
            Log.e(TAG, "isMuted failed because of invalid component");
            return true;
        }
        if (audioController == null)
            return false;

        return audioController.isMuted();
    }

    @Override
    public void joinVoip(final VoipConfig cfg, final VoipProvider.OnVoipEventListener eventListener, final ApiCallback<Void> callback) {
        Log.i(TAG, "joinVoip cfg=" + cfg + " callback=" + callback);
        postLogToServer("joinVoip cfg=" + cfg.toString());

        //Server Info isn't ready, wait for onAudioConfStarted event
        if (isServerInfoNotReady()) {
            postLogToServer("joinVoip Server Information isn't ready, set a timer!");
            // Posts a 15-second timer on the main looper. If the request is still parked when it
            // fires, the caller gets error 1025 and the parked request is dropped. A second call
            // made while waiting keeps the first parked request rather than replacing it.
            Handler handle = new Handler(Looper.getMainLooper());
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postLogToServer("joinVoip timeout to get Server information");
                    if (serverInfoListener != null) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(1025));
                        }
                        serverInfoListener = null;
                    }
                }
            }, 15000);
            if (serverInfoListener == null) {
                serverInfoListener = new ServerInfoListener() {
                    @Override
                    public void onServerInfoReady() {
                        // Calls joinVoip again, so readiness is checked a second time and the
                        // normal join path is taken.
                        joinVoip(cfg, eventListener, callback);
                    }
                };
            }
            return;
        }

        // The config is read from binder properties before the controller exists; cfg.isMuted
        // decides whether the join starts muted.
        AudioConfig audioCfg = buildAudioConfig();
        voipEventListener = eventListener;
        audioCfg.bJoinMuted = cfg.isMuted;

        // The controller is created lazily on the first join and again after cleanupAudio has
        // released it.
        if (audioController == null) {
            postLogToServer("joinVoip initialize AudioController");
            initAudioController();
        }
        // A null proxy from buildNetworkProxy means no proxy is configured. componentValid is set
        // later by the Joined notification, not by this callback.
        audioController.joinAudio(audioCfg, buildNetworkProxy(), new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {
                postLogToServer("joinVoip failed with errorCode=" + errorCode);

                if (callback != null) {
                    SessionError error = ErrorConverter.convert(MxSession.ComponentType.Audio, 0, errorCode.getValue());
                    callback.onFailed(error);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    @Override
    public void muteAll(final ApiCallback<Boolean> callback) {
        postLogToServer("muteAll");
        // Rejects with error 260 until the controller has reported Joined.
        if (!isComponentValid()) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(260));
            postLogToServer("muteAll component is invalid");
            return;
        }
        audioController.muteAll(new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {
                postLogToServer("muteAll failed with errorCode=" + errorCode);
                // A controller failure reaches the caller as onFailed with a null error.
                if (callback != null) {
                    callback.onFailed(null);
                }
            }

            @Override
            public void onSuccess() {
                postLogToServer("muteAll onSuccess");
                if (callback != null) {
                    callback.onCompleted(true);
                }
            }
        });
    }

    @Override
    public void mutePeer(String rosterId, final ApiCallback<Boolean> callback) {
        postLogToServer("mutePeer");
        if (!isComponentValid()) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(260));
            postLogToServer("mutePeer component is invalid");
            return;
        }

        // The roster id is turned into an SSRC through the session roster; if no participant
        // matches, nothing is sent and the callback is never called.
        Participant participant = liveSessionInteractor.getParticipantByRosterId(rosterId);
        if (participant != null) {
            long ssrc = ((SessionRoster) participant).getSsrc();
            audioController.mutePeer(ssrc, new AudioController.ApiCallback() {
                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                    postLogToServer("mutePeer failed code=" + errorCode);
                }

                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onCompleted(true);
                    }
                }
            });
        }
    }

    @Override
    public void muteSelf(final ApiCallback<Void> callback) {
        Log.w(TAG, "muteSelf callback=" + callback);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "muteSelf failed because of invalid component");
            postLogToServer("muteSelf failed because of invalid component");
            return;
        }

        audioController.muteSelf(new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {
                postLogToServer("MuteSelf Failed with error code=" + errorCode);
                if (callback != null)
                    callback.onFailed(null);
            }

            @Override
            public void onSuccess() {
                postLogToServer("MuteSelf successfully!");
                // Local status and the own roster entry change only after the controller confirms
                // the mute.
                myVoipStatus = Participant.VoipStatus.Mute;
                if (liveSessionInteractor != null && liveSessionInteractor.getMyRoster() != null) {
                    Log.d(TAG, "muteSelf updateAudioComponentStatus to Mute");
                    ((SessionRoster) liveSessionInteractor.getMyRoster()).updateAudioComponentStatus(Participant.VoipStatus.Mute);
                }

                if (callback != null)
                    callback.onCompleted(null);
            }
        });
    }

    @Override
    public void onSessionReconnected() {
        postLogToServer("onSessionReconnected mMyAudioStatus=" + myVoipStatus);
        // Rejoins only if the user was in audio before the drop; cleanupAudio in
        // onSessionReconnecting leaves myVoipStatus untouched so that it survives until here. The
        // rejoin reuses the last event listener and passes no callback.
        if (myVoipStatus != Participant.VoipStatus.None) {
            VoipConfig voipConfig = new VoipConfig();
            // Mute rejoins muted; Unmute rejoins unmuted.
            voipConfig.isMuted = myVoipStatus == Participant.VoipStatus.Mute ? true : false;
            joinVoip(voipConfig, voipEventListener, null);
        }
    }

    @Override
    public void onSessionReconnecting() {
        postLogToServer("onSessionReconnecting ");
        // Only the controller is dropped; the session references and myVoipStatus stay so
        // onSessionReconnected can rejoin.
        cleanupAudio();
    }

    @Override
    public void onSessionReconnectingTimeout() {
        postLogToServer("onSessionReconnectingTimeout ");

    }

    @Override
    public void postLogToServer(String msg) {
        if (liveSessionInteractor != null)
            liveSessionInteractor.postServerLog("AudioProviderImpl", msg);
        else
            Log.w("AudioProviderImpl", msg);
    }

    @Override
    public void quitVoip(final ApiCallback<Void> callback) {
        Log.i(TAG, "quitVoip mAudioController=" + audioController);
        postLogToServer("quitVoip mAudioController=" + audioController);
        if (!componentValid) {
            Log.w(TAG, "quitVoip failed because of invalid component");
        }

        if (audioController != null) {
            audioController.leaveAudio(new AudioController.ApiCallback() {
                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    postLogToServer("quitVoip failed with errorCode=" + errorCode);
                    // Both outcomes signal left. With a callback the caller is told the quit
                    // completed; without one, cleanup releases everything.
                    notifyVoipLeft();

                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        cleanup();
                    }
                }

                @Override
                public void onSuccess() {
                    postLogToServer("quitVoip successfully");
                    notifyVoipLeft();

                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        cleanup();
                    }
                }
            });
        }
    }

    @Override
    public void sendDTMF(char ch, final ApiCallback<Boolean> callback) {
        Log.w(TAG, "sendDTMF " + ch);
        postLogToServer("sendDTMF " + ch);

        // Rejects with error 260 before the Joined event.
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "sendDTMF failed because of invalid component");
            return;
        }

        // A missing controller and a controller failure are both reported as onCompleted(false),
        // not as onFailed.
        if (audioController == null) {
            if (callback != null) {
                Log.w(TAG, "sendDTMF but mAudioController == null");
                callback.onCompleted(false);
            }
            return;
        }

        audioController.sendDTMF(ch, new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {
                if (callback != null) {
                    callback.onCompleted(false);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onCompleted(true);
                }
            }
        });
    }

    @Override
    public void setOnLeftListener(MxVoipProvider.OnVoipLeftListener leftListener) {
        // Consumed by notifyVoipLeft, which clears it after one call.
        this.leftListener = leftListener;
    }

    @Override
    public void setOnRosterEventListener(MxVoipProvider.OnVoipRosterEventListener rosterEventListener) {
        this.rosterEventListener = rosterEventListener;
    }

    @Override
    public void unmutePeer(String rosterId, final ApiCallback<Boolean> callback) {
        postLogToServer("unmutePeer");
        // Same gate and lookup as mutePeer; an unknown roster id leaves the callback uncalled.
        if (!isComponentValid()) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(260));
            postLogToServer("unmutePeer component is invalid");
            return;
        }

        Participant participant = liveSessionInteractor.getParticipantByRosterId(rosterId);
        if (participant != null) {
            long ssrc = ((SessionRoster) participant).getSsrc();
            audioController.unmutePeer(ssrc, new AudioController.ApiCallback() {
                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                    postLogToServer("unmutePeer failed code=" + errorCode);
                }

                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onCompleted(true);
                    }
                }
            });
        }
    }

    @Override
    public void unmuteSelf(final ApiCallback<Void> callback) {
        Log.w(TAG, "unmuteSelf mComponentValid=" + componentValid);
        postLogToServer("unmuteSelf mComponentValid=" + componentValid);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "unmuteSelf failed because of invalid component");
            postLogToServer("unmuteSelf failed because of invalid component");
            return;
        }

        // Failure is reported with error 1, whereas muteSelf reports a null error.
        audioController.unmuteSelf(new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {
                postLogToServer("unmuteSelf failed with errorCode=" + errorCode);
                if (callback != null)
                    callback.onFailed(SessionErrorImp.getError(1));
            }

            @Override
            public void onSuccess() {
                postLogToServer("unmuteSelf onSuccess");
                // Local status and the own roster entry change only after the controller confirms
                // the unmute.
                myVoipStatus = Participant.VoipStatus.Unmute;
                if (liveSessionInteractor != null && liveSessionInteractor.getMyRoster() != null) {
                    Log.d(TAG, "unmuteSelf updateAudioComponentStatus to Unmute");
                    ((SessionRoster) liveSessionInteractor.getMyRoster()).updateAudioComponentStatus(Participant.VoipStatus.Unmute);
                }
                if (callback != null)
                    callback.onCompleted(null);
            }
        });

    }

    /**
     * Gets the shared controller instance bound to the cached event listener. Controller server
     * logs are forwarded through postLogToServer. Native logs at Info level and above are routed
     * to local logs, with Info logged at debug level. Any exception is printed and swallowed.
     */
    private void initAudioController() {
        try {
            createAcEventListener();
            audioController = AudioController.getInstance(context, acEventListener);
            audioController.setOnServerLogListener(new OnServerLogListener() {
                @Override
                public void onOutputServerLog(int level, String log) {
                    postLogToServer(log);
                }
            });
            audioController.setNativeLogLevel(MXLogLevel.Info);
            audioController.setOnNativeLogListener(new OnNativeLogListener() {
                @Override
                public void onOutputLocalLog(MXLogLevel logLevel, String log) {
                    switch (logLevel) {
                        case Error:
                            Log.e("MXAudio_JNI", log);
                            break;
                        case Warn:
                            Log.w("MXAudio_JNI", log);
                            break;
                        case Info:
                            Log.d("MXAudio_JNI", log);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private NetworkProxy buildNetworkProxy() {
        // Copies the proxy settings only when a proxy exists and its host is non-empty; otherwise
        // it returns null and the join uses no proxy.
        if (MXProxyInfoUtil.getInstance().getProxy() != null && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            NetworkProxy networkProxy = new NetworkProxy();
            networkProxy.proxy = MXProxyInfoUtil.getInstance().getProxy().proxy;
            networkProxy.port = MXProxyInfoUtil.getInstance().getProxy().port;
            networkProxy.authorization = MXProxyInfoUtil.getInstance().getProxy().authorization;
            networkProxy.name = MXProxyInfoUtil.getInstance().getProxy().name;
            networkProxy.pass = MXProxyInfoUtil.getInstance().getProxy().pass;
            networkProxy.httpEnabled = MXProxyInfoUtil.getInstance().getProxy().httpEnabled;
            networkProxy.httpsEnabled = MXProxyInfoUtil.getInstance().getProxy().httpsEnabled;
            networkProxy.socket5Enabled = MXProxyInfoUtil.getInstance().getProxy().socket5Enabled;
            return networkProxy;
        }
        return null;
    }

    /**
     * Releases the shared controller instance and clears componentValid only if a controller
     * existed. Whenever the interactor is present, it also resets the own roster's audio status to
     * null.
     */
    private void cleanupAudio() {
        postLogToServer("cleanupAudio mAudioController=" + audioController);
        if (audioController != null) {
            Log.w(TAG, "cleanupAudio");
            AudioController.releaseInstance();
            audioController.setOnNativeLogListener(null);
            audioController = null;
            componentValid = false;
        }
        if (liveSessionInteractor != null) {
            Log.d(TAG, "cleanupAudio updateAudioComponentStatus to null");
            ((SessionRoster) liveSessionInteractor.getMyRoster()).updateAudioComponentStatus(null);
        }
    }

    private AudioConfig buildAudioConfig() {
        AudioConfig audioConfig = new AudioConfig();

        // Every value is read from binder properties keyed by this session's binder id. The UDP
        // and TCP ports are narrowed from long to int.
        audioConfig.tpConfig.meetId = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "audio_conf_id");
        audioConfig.tpConfig.token = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "audio_conf_token");
        audioConfig.tpConfig.serverAddr = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "audio_conf_server_name");
        String serverUrl = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "audio_conf_server_url");
        postLogToServer("Audio server url: " + serverUrl);
        audioConfig.tpConfig.serverUrl = serverUrl;
        audioConfig.tpConfig.rosterId = liveSessionInteractor.getMyRoster().getParticipantId();
        audioConfig.tpConfig.udpPort = (int) binderSdk.getPropertyLongValue(liveSessionInteractor.getBinderId(), "", "audio_udp_port");
        audioConfig.tpConfig.tcpPort = (int) binderSdk.getPropertyLongValue(liveSessionInteractor.getBinderId(), "", "audio_tcp_port");
        String edgeServerJson = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "audio_edge_servers");
        audioConfig.tpConfig.zone = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "user_zone");
        Log.i(TAG, "QueryAudioConfInfo and zone is " + audioConfig.tpConfig.zone);

        EdgeServerInfo edgeServerInfo = new EdgeServerInfo();
        // The property holds a JSON array of objects with zone, address, port and tcp_port keys,
        // and each entry is added as an edge server. A malformed entry stops parsing, but entries
        // added before it stay. For example, a two-element array adds two servers, and the log
        // below shows the second one.
        if (!TextUtils.isEmpty(edgeServerJson)) {
            try {
                JSONArray jsonArray = new JSONArray(edgeServerJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The variable ends holding the last parsed entry, or an empty instance if
                    // there were none; only the log line uses it.
                    edgeServerInfo = new EdgeServerInfo();
                    edgeServerInfo.avaiabilityZone = jsonObject.getString("availability_Zone");
                    edgeServerInfo.serverAddr = jsonObject.getString("server_addr");
                    edgeServerInfo.udpPort = jsonObject.getInt("port");
                    edgeServerInfo.tcpPort = jsonObject.getInt("tcp_port");

                    audioConfig.tpConfig.addEdgeServer(edgeServerInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // the token is masked so that it does not end up in logs
        String info = String.format("queryAudioConfInfo meetId=%s, token=%s, serverAddr=%s, zone=%s, rosterId=%s edgeServer=%s",
                audioConfig.tpConfig.meetId,
                audioConfig.tpConfig.token != null ? "****" : null,
                audioConfig.tpConfig.serverAddr,
                audioConfig.tpConfig.zone,
                audioConfig.tpConfig.rosterId,
                edgeServerInfo);
        Log.i(TAG, info);
        postLogToServer(info);

        return audioConfig;
    }

    private boolean isServerInfoNotReady() {
        // Readiness rests on audio_conf_address alone, not on the server name or url keys that
        // buildAudioConfig reads.
        String serverAddress = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), "", "audio_conf_address");
        postLogToServer("serverInfoNotReady and serverAddress is " + serverAddress);
        Log.i(TAG, "serverInfoNotReady and serverAddress is " + serverAddress);
        return TextUtils.isEmpty(serverAddress);
    }

    /**
     * One-shot hook that lets a parked joinVoip resume when onAudioConfStarted fires.
     */
    private interface ServerInfoListener {
        void onServerInfoReady();
    }
}
