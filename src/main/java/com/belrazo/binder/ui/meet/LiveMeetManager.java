/*
 * Manages the app's single live meet session. It starts or joins a session through
 * MxSessionManager and keeps the session core together with the chat, VoIP, video, screen-share
 * and file-presenting providers; resetSession drops all of them when the meet is left, ended or
 * closed by the server. Many public methods check for a current session and then forward to the
 * session core or a provider, reporting problems through callbacks with SessionErrorImp codes.
 * Listener fields turn session, roster, sharing, annotation and audio events into
 * MxMeetBusProvider events, and also trigger follow-ups such as joining a started share, checking
 * video state and ending an expired meet. createInst must run before getInst returns a manager,
 * and most calls need a session that a successful start or join has stored.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.MXUIMeetTagConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.AudioCallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.call2.CallManager;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives proximity readings (registered on the MXAudioManager in joinAudio) to switch the screen
 * off near the ear, and app background/foreground changes (registered with Foreground once a
 * session starts) to drop and restore the video connection.
 */
public class LiveMeetManager implements SensorEventListener, Foreground.Listener  {
    static final String TAG = LiveMeetManager.class.getSimpleName();

    private boolean unusedFlag;

    /**
     * Set once by createInst and null before that; the static helpers read it directly, and
     * several of them dereference getInst() without a null check.
     */
    private static LiveMeetManager instance;
    /**
     * Gates whether a near proximity reading acquires the screen-off wake lock; a successful start
     * or join sets it true and resetSession leaves it false.
     */
    private volatile boolean proximityEnabled = true;

    /**
     * Application handed to MxSessionManager for every start or join, and used to read the screen
     * size when a whiteboard is shared.
     */
    private Application application;
    /**
     * Null when no meet is active; assigned in the success callback of a start or join and cleared
     * in resetSession. Almost every public method checks it through getSessionCore() before doing
     * anything.
     */
    private MxSessionCoreImpl sessionCore;
    /**
     * Created in the constructor; this manager is added as a listener after each successful start
     * or join and removed again in resetSession.
     */
    private Foreground foreground;
    /**
     * True only while a screen share that this device started is running; onScreenShareStopped2
     * reads it to decide whether the floating view should return to full screen, then clears it.
     */
    private boolean screenShareAsPresenter = false;
    /**
     * Filled on the first getTagValue lookup of a meet and reused after that, so tag changes made
     * later in the same meet are not seen; resetSession clears it.
     */
    private List<BinderTag> binderTags;

    /**
     * Camera to reopen when the app returns to the foreground; onBecameBackground stores it and
     * resetSession sets it back to Front.
     */
    private CameraCapture.VideoCaptureSource captureSource;
    /**
     * Render target passed to joinVideo; created lazily there, and its owner view is detached in
     * leaveVideo and resetSession.
     */
    private MXMainScreenView videoScreenView;

    /**
     * Has no effect; resetSession still calls it with false.
     */
    @Deprecated
    public void toggleAutoScreenOff(boolean on) {
    }

    /**
     * Work still to do after an account join (chat, audio, video). It is stored on join success
     * and run at once unless the meet is a personal room with no host yet; in that case
     * joinOthersAfterHostJoined runs it later.
     */
    private PendingJoinTask pendingJoinTask;

    /**
     * Only reachable through createInst. The steps run in order inside one try block, so an
     * exception is printed and swallowed: the manager is still created, but steps after the
     * failing one are skipped (for example foreground stays null).
     */
    protected LiveMeetManager(Application application) {
        this.application = application;
        try {
            MxActivityMonitor.getInstance().initialize(this.application);
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {
                // Hides the floating view when the app goes to the background and shows it again
                // on return, unless the current activity is annotated with
                // PreventFloatWindowShown. Nothing happens without a meet in progress, or in a
                // personal room that has no host yet.
                @Override
                public void onAppStateChanged(boolean bBackground, Activity currentActivity) {
                    Log.d(TAG, "onAppStateChanged isBackground=" + bBackground);
                    if (!isMeetInProgress()) {
                        Log.w(TAG, "onAppStateChanged there isn't Meet in progress");
                        return;
                    }
                    if (!isPersonalRoomWithoutHost()) {
                        if (bBackground) {
                            MeetFloatingViewMgr.getInstance().hideFloatView();
                        } else {
                            if (!isWhiteListActivityToHideFloatView(currentActivity)) {
                                MeetFloatingViewMgr.getInstance().showFloatView();
                            }
                        }
                    }
                }

                // Acts only when bChanged is false and an activity is present. An annotated
                // activity hides the floating view; any other activity shows it again, but only if
                // the float mode is already on.
                @Override
                public void onActivityChanged(boolean bChanged, Activity currentActivity) {
                    if (bChanged || currentActivity == null) {
                        return;
                    }
                    if (!isMeetInProgress()) {
                        return;
                    }
                    if (isPersonalRoomWithoutHost()) {
                        return;
                    }
                    if (isWhiteListActivityToHideFloatView(currentActivity)) {
                        MeetFloatingViewMgr.getInstance().hideFloatView();
                    } else {
                        if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
                            MeetFloatingViewMgr.getInstance().showFloatView();
                        }
                    }
                }
            });
            // Foreground tracking is set up here; startMeetSession and the join paths later add
            // this manager as its listener.
            foreground = Foreground.init(this.application);
            MxSession.initialize(application);
            // Registers with the Otto bus so onSubscribeEvent receives proxy-change ActionEvents
            // for as long as the app runs.
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the singleton instance
     */
    public static LiveMeetManager getInst() {
        // Returns null until createInst has run. Callers such as checkReceivedCall and
        // setMeetFlags use the result without a null check, so createInst must come first.
        return instance;
    }

    /**
     * A null application throws IllegalArgumentException even when an instance already exists.
     * Double-checked locking makes only the first successful call build the manager; later calls
     * with another Application are ignored.
     */
    public static void createInst(Application application) throws Exception {
        if (application == null) {
            throw new IllegalArgumentException("<app> must not be null!");
        }
        if (instance == null) {
            synchronized (LiveMeetManager.class) {
                if (instance == null) {
                    instance = new LiveMeetManager(application);
                }
            }
        }
    }

    /**
     * True only for a non-null activity whose class carries PreventFloatWindowShown.
     * isAnnotationPresent can only see the annotation if it is retained at runtime.
     */
    public static boolean isWhiteListActivityToHideFloatView(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.getClass().isAnnotationPresent(PreventFloatWindowShown.class)) {
            return true;
        }
        return false;
    }

    /**
     * Simple class names handed to the screen-share provider's setIgnoreViews when this device
     * starts a share; it holds the floating meet view's class name.
     */
    private static final List<String> ignoredViewNames = new ArrayList<>();

    static {
        ignoredViewNames.add(MeetFloatViewImpl.class.getSimpleName());
    }

    /**
     * Sends the message to the server log of the current session; it does nothing when there is no
     * manager or no session.
     */
    public static void postMeetLog(String message) {
        LiveMeetManager manager = instance;
        if (manager == null) {
            return;
        }
        MxSessionCoreImpl session = manager.getSessionCore();
        if (session != null) {
            session.postServerLog(TAG, message);
        }
    }

    /**
     * Checks in this order: the user-agent test, then the per-meet flags, then the global config.
     * Example: with flags whose autoJoinVOIP is true, the first call returns true; once joinAudio
     * finishes, resetAudioFlag sets the field to false, so later calls return false until new
     * flags are set.
     */
    public boolean audioNeedAutoJoin() {
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            return false;
        }
        // Per-meet flags override the global config, except under the "Belrazo SDK" user agent,
        // which never auto-joins.
        if (meetFlags != null) {
            return meetFlags.autoJoinVOIP;
        }
        return MXUIFeatureConfig.hasAutoJoinVOIP();
    }

    /**
     * Reads only the global config; no per-meet flag applies here.
     */
    public boolean dsNeedAutoStart() {
        return MXUIFeatureConfig.hasAutoStartDS();
    }

    /**
     * Same order as audioNeedAutoJoin. Because the per-meet flag is cleared after the first auto
     * start, video auto-starts at most once for each flags object.
     */
    public boolean videoNeedAutoStart() {
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            return false;
        }
        if (meetFlags != null) {
            return meetFlags.autoStartVideo;
        }
        return MXUIFeatureConfig.hasAutoStartVideo();
    }

    /**
     * Changes only the per-meet flags object; the global config is left as it is.
     */
    private void resetVideoFlag() {
        if (meetFlags != null) {
            Log.i(TAG, "reset 'video on' flag.");
            meetFlags.autoStartVideo = false;
        }
    }

    private void resetAudioFlag() {
        if (meetFlags != null) {
            Log.i(TAG, "reset 'audio on' flag.");
            meetFlags.autoJoinVOIP = false;
        }
    }

    /**
     * clear the information of session when leaving the session
     */
    private void resetSession() {
        // Runs after leaveMeet (on success and on failure), after a successful forceEndMeet, and
        // from onSessionEnded. It cancels the throttled toast so a later meet can show one at
        // once.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        lastToastTime = 0;
        lastToastMessage = null;

        // Detaches the render view before the providers are dropped; joinVideo creates a new view
        // next time.
        if (videoScreenView != null) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }
        // The next audio call then builds a new AudioCallModel in prepareAudioCall or
        // joinAudioCall.
        callModel = null;
        // The two resets change fields of the MeetFlags object the caller passed to setMeetFlags,
        // so they must run before meetFlags is set to null below.
        resetVideoFlag();
        resetAudioFlag();
        // Sends an END_MEET intent to MeetService through startService.
        stopMeetService();

        myVideoStarted = false;
        meetUIActive = false;
        meetFlags = null;
        binderTags = null;
        MXUIMeetTagConfig.getInstance().cleanup();
        // Clears old quality data so getQualityByParticipantId reports Good for participants of
        // the next meet until new data arrives.
        voipQualityMap.clear();
        videoStatus = VideoStatus.VideoStatusUnspecified;

        // Lets the expiry warning and expiry notice fire once again in the next meet.
        durationExpiredSent = false;
        durationWarningSent = false;
        chatProvider = null;
        voipProvider = null;
        // Stops the audio route manager before it is dropped; the sensor listener that joinAudio
        // set belongs to it.
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
        // Releases the proximity wake lock here, before the block further down drops the lock
        // itself.
        turnonScreen();

        // Only the references are dropped here; a provider still needed must be quit before this
        // point, as leaveVideo and quitScreenShare do.
        videoProvider = null;
        screenShareProvider = null;
        filePresentingProvider = null;
        videoPendingRestore = false;
        captureSource = CameraCapture.VideoCaptureSource.Front;
        sessionCore = null;
        // Stops onBecameBackground and onBecameForeground from acting on video after the meet
        // ends.
        foreground.removeListener(this);
        // A personal-room join that was still waiting for a host is dropped, so
        // joinOthersAfterHostJoined finds nothing to run.
        pendingJoinTask = null;
        toggleAutoScreenOff(false);
        resetUnreadMessageCount();
        // Without this, onParticipantJoined in the next meet would filter joiners against the old
        // invite lists.
        invitedOrgUsers.clear();

        // The wake lock is set to null in the finally block even if releasing it throws, so
        // initWakeLock creates a new lock for the next meet.
        if (wakeLock != null) {
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Throwable th) {
                Log.e(TAG, "failed to release wake lock: e={}", th);
            } finally {
                wakeLock = null;
            }
        }
        // initWakeLock fetches the PowerManager again on its next call.
        powerManager = null;
        proximityEnabled = true;
        unusedFlag = false;
        // proximityEnabled is set to true and then to false. The final state after a reset is
        // false, and setProximityEnabled(true) on the next successful start or join (account or
        // anonymous) turns it back on.
        proximityEnabled = false;
        // Lets isReconnecting report false after a meet that ended during a reconnect.
        reconnecting = false;
    }

    /**
     * Set by disableVoiceInMeeting; tells enableVoiceInMeeting whether saved values exist to
     * restore.
     */
    private boolean voiceDisabledInMeeting;
    /**
     * The VoIP and telephony switches as they were when voice was disabled; enableVoiceInMeeting
     * restores them.
     */
    private boolean savedVoipEnabled;
    private boolean savedTelephonyEnabled;

    /**
     * Saves the current VoIP and telephony switches of the shared MeetFlags config, turns both off
     * and posts onAudioDisabled. A second call in a row saves the already-cleared values. Example:
     * true/true is saved on the first call, false/false on the second, and enable then restores
     * false/false.
     */
    public void disableVoiceInMeeting() {
        voiceDisabledInMeeting = true;
        savedVoipEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        savedTelephonyEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = false;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioDisabled));
    }

    /**
     * Restores the saved switches when voice was disabled through disableVoiceInMeeting, otherwise
     * turns both on. Either way it clears the disabled marker and posts onAudioEnabled.
     */
    public void enableVoiceInMeeting() {
        if (voiceDisabledInMeeting) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = savedVoipEnabled;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = savedTelephonyEnabled;
        } else {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = true;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = true;
        }
        voiceDisabledInMeeting = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioEnabled));
    }

    /**
     * Null unless VoIP has been joined with joinAudio; leaveAudio and resetSession set it back to
     * null.
     */
    public MXAudioManager getMXAudioManager() {
        return audioManager;
    }

    /**
     * Holds the inputs needed to finish an account join once the session core is stored: the
     * session, whether the speaker is on, and the audio auto-join callback.
     */
    private class PendingJoinTask {
        private MxSessionCoreImpl session;
        private OnMeetJoinCallback callback;
        private boolean speakerOn;
        private OnAudioAutoJoinCallback audioCallback;

        public PendingJoinTask(MxSessionCoreImpl session, OnMeetJoinCallback callback,
                               boolean speakerOn, OnAudioAutoJoinCallback audioCallback) {
            this.session = session;
            this.callback = callback;
            this.speakerOn = speakerOn;
            this.audioCallback = audioCallback;
        }

        /**
         * Joins chat, then audio, then video. Audio is joined when auto-join is configured or when
         * the live session is a UC meet, and only if VoIP is available; without VoIP the audio
         * callback gets error 1025 and no audio join is tried.
         */
        public void runPendingJoin() {
            joinChat();
            // Stays false when the session or its live-session interactor is missing, so only the
            // auto-join config can trigger audio then.
            boolean hasCallFlag = false;
            if (session != null) {
                LiveSessionInteractor liveSessionInteractor = session.getLiveSessionInteractor();
                if (liveSessionInteractor != null) {
                    hasCallFlag = liveSessionInteractor.isUCMeet();
                }
            }
            Log.i(TAG, "invoke: hasCallFlag={}", hasCallFlag);
            if (!MXUIFeatureConfig.hasVOIP()) {
                Log.w(TAG, "invoke: VoIP disabled!");
                if (audioCallback != null) {
                    audioCallback.onAudioAutoJoinFailed(
                            SessionErrorImp.getError(1025, "no VoIP privilege."));
                }
            } else {
                if (audioNeedAutoJoin() || hasCallFlag) {
                    // muteOn is false, so audio is joined unmuted; speakerOn comes from the join
                    // request.
                    joinAudio(false, speakerOn, audioCallback);
                }
            }

            // Starts the front camera once and clears the per-meet flag, so videoNeedAutoStart
            // returns false afterwards if per-meet flags are set.
            if (videoNeedAutoStart()) {
                Log.i(TAG, "auto start video.");
                startVideo(MXCamerasUtil.getFrontCameraId(), null);
                resetVideoFlag();
            }
        }
    }

    /**
     * GlobalSettings keys written by saveAndLeaveVoip and read and deleted by restoreVoip; they
     * carry the mute state and session id across the VoIP pause.
     */
    private static final String KEY_MEET_SAVED_MUTE_STATUS = "KEY_MEET_SAVED_MUTE_STATUS";
    private static final String KEY_MEET_SAVED_SESSION_ID = "KEY_MEET_SAVED_SESSION_ID";

    /**
     * A PROXIMITY_SCREEN_OFF_WAKE_LOCK from initWakeLock. While it is held the screen turns off
     * when something is close to the sensor; turnoffScreen acquires it and turnonScreen releases
     * it.
     */
    private PowerManager.WakeLock wakeLock;

    private PowerManager powerManager;

    /**
     * Tracks the video join lifecycle. Only Joining is read back (isVideoSessionJoining); whether
     * video is joined is judged from videoProvider instead.
     */
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft,
    }

    /**
     * Reads under sessionLock and returns null with an error log when no session exists. The cast
     * relies on the session core's participants being SessionRoster instances, as the casts
     * elsewhere in this class also do.
     */
    public SessionRoster getHostRoster() {
        synchronized (sessionLock) {
            if (sessionCore == null) {
                Log.e(TAG, "getHostRoster failed for session provider is null!");
                return null;
            } else {
                return (SessionRoster) sessionCore.getHostRoster();
            }
        }
    }

    public SessionRoster getMyRoster() {
        synchronized (sessionLock) {
            if (sessionCore == null) {
                Log.e(TAG, "getMyRoster failed for session provider is null!");
                return null;
            } else {
                return (SessionRoster) sessionCore.getMyself();
            }
        }
    }

    /**
     * System audio service; restoreVoip sets its mode to MODE_NORMAL before it rejoins VoIP.
     */
    private AudioManager systemAudioManager = (AudioManager) ApplicationDelegate.getContext().
            getSystemService(Context.AUDIO_SERVICE);
    /**
     * Latest VoIP quality keyed by participant id; onVoipQualityUpdated overwrites the entry for
     * each participant it reports.
     */
    private HashMap<String, VoipProvider.VoipQualityData> voipQualityMap = new HashMap<>();

    public ChatProvider getChatProvider() {
        return chatProvider;
    }

    public boolean hasFilesToSave() {
        if (this.getSessionCore() == null) {
            Log.w(TAG, "hasFilesToSave return false for session provider is null!");
            return false;
        } else {
            return this.getSessionCore().hasFilesToSave();
        }
    }

    public MxScreenShareProvider getScreenShareProvider() {
        return screenShareProvider;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    /**
     * Posts the reconnect-failed event and then leaves the meet; leaveMeet resets the session
     * whether or not the server-side quit succeeds.
     */
    public void cancelReconnect() {
        Log.i(TAG, "cancelReconnect: user click Cancel button");
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onMeetReconnectFailed));
        leaveMeet(null);
    }

    /**
     * Creates the PowerManager and the proximity wake lock only when they are missing and does not
     * acquire the lock. After resetSession both are null, so this must be called again before
     * proximity handling can work in the next meet.
     */
    public void initWakeLock() {
        if (powerManager == null) {
            powerManager = (PowerManager) ApplicationDelegate.getContext().
                    getSystemService(Context.POWER_SERVICE);
        }
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MXMeet");
        }
    }

    private boolean isVideoPendingRestore() {
        return videoPendingRestore;
    }

    /**
     * Set when the app goes to the background while own video is on; onBecameForeground reopens
     * the camera and clears it, and resetSession clears it too.
     */
    private boolean videoPendingRestore;
    /**
     * Monitor held only by getHostRoster and getMyRoster while they read sessionCore.
     */
    private Object sessionLock = new Object();
    /**
     * Set by the UI; when false, roster join/leave toasts and audio state toasts are not shown.
     */
    private boolean meetUIActive;
    /**
     * Set only by callers through setMeetStartedTimestamp; resetSession leaves it unchanged.
     */
    private long meetStartedTimestamp = 0;

    /**
     * Incremented on the chat callback for messages from other participants and set back to 0 by
     * resetUnreadMessageCount, which resetSession also calls.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);
    private CameraCapture.VideoCaptureSource getCameraSource() {
        return captureSource;
    }

    /**
     * Adapts the session core's Interactor.Callback to an ApiCallback: completion gives null, and
     * an error is wrapped with SessionErrorImp.getError. Without a session it only logs, and the
     * callback is not called.
     */
    public void IsSameUser(SessionRoster roster, SessionRoster roster2, final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            Log.w(TAG, "isSameUser call failed for session provider is null!");
            return;
        }

        getSessionCore().IsSameUser(roster, roster2, new Interactor.Callback<Void>(){
            @Override
            public void onCompleted(Void object) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                }
            }
        });
    }

    public boolean isPresenter() {
        if (getSessionCore() == null) {
            return false;
        } else {
            return getSessionCore().isPresenter();
        }
    }

    /**
     * Re-establishes sharing and video after a proxy change. quitScreenShare clears the local
     * provider before it returns, so checkToJoinScreenShare that follows gets past
     * joinScreenShare's already-joined check; the same holds for leaveVideo and checkVideoState.
     */
    private void resetSessionWithNewProxy() {
        Log.i(TAG, "resetSessionWithNewProxy");
        if (sessionCore == null) {
            return;
        }
        // Also clears screenShareAsPresenter through onScreenShareStopped2, so a rejoin is made as
        // a viewer.
        quitScreenShare(null);
        checkToJoinScreenShare();
        // checkVideoState afterwards sees no video provider and, if others have video on, posts a
        // request for the UI to join video again.
        leaveVideo();
        checkVideoState();
    }

    /**
     * True only when the binder is a personal room, the participant list exists and no participant
     * is host; an empty list therefore gives true. Any other case, including no session, gives
     * false.
     */
    private boolean isPersonalRoomWithoutHost() {
        if (sessionCore != null) {
            BinderObject binder = sessionCore.getBinderObject();
            List<Participant> participants = sessionCore.getParticipants();
            if (binder != null && participants != null && binder.isPersonalRoom()) {
                for (Participant p : participants) {
                    if (((SessionRoster) p).isHost()) {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Called by the Otto bus after the constructor has registered the manager; only
     * ACTION_PROXY_CHANGE is handled.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getId() == ActionEvent.ACTION_PROXY_CHANGE) {
            resetSessionWithNewProxy();
        }
    }

    /**
     * Maps the status to a session-core call with no callback: STARTED starts, RESUMED resumes,
     * PAUSED pauses, STOPPED stops; other values do nothing.
     */
    public void setRecordingStatus(final MxSessionProvider.MxRecordingStatus newStatus) {
        Log.i(TAG, "setRecordingStatus(), newStatus=" + newStatus);

        if (this.getSessionCore() == null) {
            Log.w(TAG, "setRecordingStatus(), session provider cannot be null!");
            return;
        }

        if (newStatus == MxSessionProvider.MxRecordingStatus.STARTED) {
            this.getSessionCore().startRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.RESUMED) {
            this.getSessionCore().resumeRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.PAUSED) {
            this.getSessionCore().pauseRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.STOPPED) {
            this.getSessionCore().stopRecording(null);
        }
    }

    /**
     * Gives None when there is no session; getMxRecordingStatus gives STOPPED in that case
     * instead.
     */
    public MxSession.RecordingStatus getRecordingStatus() {
        if (getSessionCore() == null) {
            Log.w(TAG, "Get recording status failed for session provider is null!");
            return MxSession.RecordingStatus.None;
        }
        return getSessionCore().getRecordingStatus();
    }

    /**
     * Read in onSensorChanged on every proximity reading; turning it off does not release a lock
     * that is already held.
     */
    public void setProximityEnabled(boolean enabled) {
        Log.i(TAG, "setProximityEnabled: enabled={}", enabled);
        this.proximityEnabled = enabled;
    }
    private void setVideoPendingRestore(boolean restore) {
        videoPendingRestore = restore;
    }

    public boolean isMeetUIActive() {
        return meetUIActive;
    }

    public void setMeetUIActive(boolean active) {
        this.meetUIActive = active;
    }

    public MxVideoProvider getVideoProvider() {
        return videoProvider;
    }

    public int getUnreadMessageCount() {
        return this.unreadMessageCount.get();
    }

    public void resetUnreadMessageCount() {
        unreadMessageCount.set(0);
    }

    /**
     * Shows a "left" toast only while the meet UI is active and only for a roster whose invite
     * state is JOINED, that is not this user and is not a team roster.
     */
    private void notifyRosterLeft(SessionRoster p) {
        if (p != null && isMeetUIActive()) {
            if (p.getInvitedState() == SessionRoster.InviteState.JOINED) {
                String name = UserNameUtil.getFirstName(p);
                if (p.isMyself() || p.isTeamRoster()) {
                    return;
                }

                UIDevice.showShortToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string._left_Meet, name), false);
            }
        }
    }

    /**
     * Same rules as notifyRosterLeft, and the roster must also be online.
     */
    private void notifyRosterJoined(SessionRoster p) {
        if (p != null && isMeetUIActive()) {
            if (p.getInvitedState() == SessionRoster.InviteState.JOINED) {
                String name = UserNameUtil.getFirstName(p);
                if (p.isMyself() || !p.isRosterOnline() || p.isTeamRoster()) {
                    return;
                }

                UIDevice.showShortToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string._joined_Meet, name), false);
            }
        }
    }

    public SessionRoster getPresenter() {
        if (getSessionCore() == null)
            return null;
        return getSessionCore().getPresenter();
    }

    /**
     * The argument is a participant id. When no quality data has been received for it yet, Good is
     * returned.
     */
    public VoipProvider.VoipQuality getQualityByParticipantId(String switchParticipants) {
        if (voipQualityMap.get(switchParticipants) != null) {
            return voipQualityMap.get(switchParticipants).quality;
        }

        return VoipProvider.VoipQuality.Good;
    }

    public MxFilePresentingProvider getFilePresentingProvider() {
        return filePresentingProvider;
    }

    public boolean isFlexible() {
        if (getSessionCore() == null)
            return false;
        return getSessionCore().isFlexible();
    }

    public boolean isOtherVideoStarted() {
        if (this.getSessionCore() == null)
            return false;
        return this.getSessionCore().isOtherVideoStarted();
    }

    public boolean isMyVideoStarted() {
        return myVideoStarted;
    }

    /**
     * Counts only participants whose invite state is JOINED. Example: three participants, one
     * still only invited, gives 2. With no session the participant list is empty, so the count is
     * 0.
     */
    public int getRosterCount() {
        int ret = 0;
        for (Participant p1 : getAllParticipants()) {
            SessionRoster p = (SessionRoster) p1;
            if (p.getInvitedState() == SessionRoster.InviteState.JOINED) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Returns a new empty list when there is no session, so callers can loop over the result
     * without a session check.
     */
    public List<Participant> getAllParticipants() {
        if (getSessionCore() == null) {
            return new ArrayList<>();
        }
        return getSessionCore().getParticipants();
    }

    /**
     * Throttles meet toasts: nothing is shown while the previous toast is still visible, and a
     * repeat of the last message within 10000 ms is dropped. Example: "Ann is speaking" at t=0 s
     * and again at t=4 s shows once; the same text at t=11 s shows again.
     */
    private void showToastMessage(String message) {
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            Log.w(TAG, "showToast: already showing!");
            return;
        }

        // A null message never matches here, so only the visibility check applies to it.
        if (message != null && StringUtils.equals(message, lastToastMessage)
                && System.currentTimeMillis() - lastToastTime < 10000L) {
            Log.w(TAG, "showToast: too short!");
            return;
        }

        // Time and text are recorded before the toast is made; this is the pair that later calls
        // compare against.
        lastToastTime = System.currentTimeMillis();
        lastToastMessage = message;

        toast = Toast.makeText(ApplicationDelegate.getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void notifyVideoConnecting() {
        UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Connecting));
    }

    /**
     * Makes the same local changes as leaveVideo (provider cleared, status Left, listener told,
     * own video off, join-status event false) but does not quit a provider, since the connection
     * has already dropped. Error code 1286 also shows a long network-connectivity toast.
     */
    public void notifyVideoDisconnected(SessionError error) {
        Log.e(TAG, "VideoDisconnected and error is " + error);
        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;
        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }
        myVideoStarted = false;
        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onVideoJoinStatus);
        event.param1 = Boolean.FALSE;
        MxMeetBusProvider.post(event);

        if (error != null && error.getErrorCode() == 1286) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Unable_To_Join_Video_Please_Check_Your_Network_Connectivity);
        }
    }

    /**
     * Builds a toast with at most two names of other speakers. Example: [self, Ann, Bob, Cy] skips
     * self, adds Ann and Bob, and stops at Cy, giving "Ann, Bob..." followed by the "are speaking"
     * string.
     */
    private void showSpeakingToast(List<Participant> users) {
        if (users == null || users.size() == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        boolean toMore = false;
        List<String> userNames = new ArrayList<>(2);
        for (Participant user : users) {
            if (user == null || user.isMyself()) {
                continue;
            }

            // The check runs before a third name is added, so reaching it means more speakers
            // exist and "..." is appended.
            if (userNames.size() == 2) {
                toMore = true;
                break;
            }

            userNames.add(((SessionRoster) user).getName());
        }

        if (userNames.size() == 0) {
            return;
        }
        buffer.append(StringUtils.join(userNames, ", "));
        if (toMore) {
            buffer.append("...");
        }

        // The singular text is used only when exactly one other speaker was named.
        if (userNames.size() == 1) {
            buffer.append(ApplicationDelegate.getString(R.string._is_speaking));
        } else {
            buffer.append(ApplicationDelegate.getString(R.string._are_speaking));
        }

        if (!StringUtils.isEmpty(buffer)) {
            showToastMessage(buffer.toString());
        }
    }

    /**
     * Runs only while the meet UI is active, for another user whose audio state has changed.
     */
    private void showAudioStateToast(SessionRoster roster) {
        if (!isMeetUIActive()) {
            return;
        }
        if (roster == null || roster.isMyself()
                || !roster.isAudioStateChanged()) {
            return;
        }
        // Cases in order: in neither the VoIP nor the telephony channel gives "left audio";
        // neither muted gives "unmuted"; anything else gives "muted". Example: in VoIP with VoIP
        // unmuted but telephony muted falls to the "muted" toast.
        if (!roster.isInVoipChannel() && !roster.isInTelephonyChannel()) {
            showToastMessage(ApplicationDelegate.getString(R.string._left_audio_session, UserNameUtil.getFirstName(roster)));
        } else if (!roster.isVoipMuted() && !roster.isTelephonyMuted()) {
            showToastMessage(ApplicationDelegate.getString(R.string._is_unmuted, UserNameUtil.getFirstName(roster)));
        } else {
            showToastMessage(ApplicationDelegate.getString(R.string._is_muted, UserNameUtil.getFirstName(roster)));
        }
    }

    public void setMeetStartedTimestamp(long meetStartedTimestamp) {
        this.meetStartedTimestamp = meetStartedTimestamp;
    }

    /**
     * If an MX audio call session exists, its isInCall alone decides the result and the PBX
     * session is not checked. Used to suppress speaking toasts during a call.
     */
    public boolean isInCall() {
        MeetCall callSession = MXAudioCallManager.getInstance().getCallSession();
        if (callSession != null) {
            return callSession.isInCall();
        }
        MeetCall pbxCallSession = PBXCallManager.getInstance().getCallSession();
        return pbxCallSession != null && pbxCallSession.isInCall();
    }

    public long getMeetStartedTimestamp() {
        return meetStartedTimestamp;
    }

    /**
     * Works only when video is joined. If own video is on, the camera source is saved and a
     * restore is marked, and then video is left.
     */
    @Override
    public void onBecameBackground() {
        if (isVideoSessionJoined()) {
            if (isMyVideoStarted()) {
                // remember the camera so it can be reopened when back in foreground
                setCaptureSource(getCaptureSource());
                setVideoPendingRestore(true);
            }
            // Runs after getCaptureSource() has read the camera, because leaveVideo sets to null
            // the video provider that method reads from.
            leaveVideo();
        }
    }

    /**
     * Rejoins video on return when others have video on or a restore is pending, unless video is
     * already joined.
     */
    @Override
    public void onBecameForeground() {
        if ((isOtherVideoStarted() || isVideoPendingRestore()) && !isVideoSessionJoined()) {
            // In this file the ApiCallback implementations make onCompleted call a local
            // onSuccess, so success logic lives in one place.
            joinVideo(new ApiCallback<Void>() {
                public void onSuccess(Void result) {
                    // The camera is reopened only for a pending restore. If joinVideo fails, the
                    // flag stays set and the next return to the foreground tries again.
                    if (isVideoPendingRestore() && getCameraSource() != null) {
                        turnOnMyVideo(getCameraSource(), new ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                            }

                            @Override
                            public void onFailed(SessionError error) {
                                Log.e(TAG, "Reopen camera failed after switching from background");
                            }
                        });
                        // Cleared as soon as the reopen is requested, whether or not it then
                        // succeeds.
                        setVideoPendingRestore(false);
                    }
                }

                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}",
                            error.getErrorCode(), error.getErrorMessage());
                }
            });
        }
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Handles only proximity events: a reading of 0.0 (object close) acquires the screen-off wake
     * lock if proximity is enabled; any other reading, or a disabled flag, releases it.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] its = event.values;
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (its[0] == 0.0 && proximityEnabled) {//let screen black
                turnoffScreen();
            } else {//let screen light
                turnonScreen();
            }
        }
    }

    /**
     * Does nothing without a lock from initWakeLock, and acquires only when the lock is not
     * already held.
     */
    public void turnoffScreen() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * With reference counting off, one release() drops the lock however many times it was
     * acquired, so onSensorChanged can call this on every far reading.
     */
    public void turnonScreen() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    /**
     * Returns null, not an empty list, when there is no session.
     */
    public List<SessionRoster> getLeftRoster() {
        if (getSessionCore() != null)
            return getSessionCore().getLeftRosters();
        return null;
    }

    /**
     * Attached to the session core's screen-share provider by startScreenShare and
     * joinScreenShare; it toasts when the share is connecting, paused or resumed.
     */
    private final MxScreenShareProvider.MxOnScreenShareEventListener screenShareEventListener = new MxScreenShareProvider.MxOnScreenShareEventListener() {
        @Override
        public void onScreenShareConnecting(ScreenShareProvider screenShareProvider) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Connecting));
        }

        @Override
        public void onScreenShareConnected(ScreenShareProvider screenShareProvider) {

        }

        @Override
        public void onScreenSharePaused(ScreenShareProvider screenShareProvider) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Screen_sharing_paused));
        }

        @Override
        public void onScreenShareResumed(ScreenShareProvider screenShareProvider) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Screen_sharing_resumed));
        }
    };

    /**
     * State for the repeat check in showToastMessage; resetSession clears both fields.
     */
    private String lastToastMessage = null;
    private long lastToastTime = 0;

    /**
     * Reads the camera from the live video provider, so it returns null once leaveVideo or
     * resetSession has dropped that provider.
     */
    public CameraCapture.VideoCaptureSource getCaptureSource() {
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider == null) {
            return null;
        }

        return videoProvider.getCameraCapture().getCaptureSource();
    }

    /**
     * Set true right after switchOnCamera is requested, before its result arrives; the failure
     * callback, turnOffMyVideo and leaving video set it false.
     */
    private boolean myVideoStarted;
    private Toast toast;

    /**
     * Make the expiry notice and the expiry warning fire at most once per meet; resetSession
     * clears both.
     */
    private boolean durationExpiredSent;
    private boolean durationWarningSent;

    private void setCaptureSource(CameraCapture.VideoCaptureSource captureSource) {
        this.captureSource = captureSource;
    }

    /**
     * For a session key that differs from the current meet id, looks up the meet's binder and,
     * when it has an owner, shows the concurrent-meet alert with the owner's name. A null key or
     * the current meet's key does nothing.
     */
    public static void checkReceivedCall(String sessionKey) {
        if (sessionKey == null) {
            return;
        }

        if (!StringUtils.equals(LiveMeetManager.getInst().getMeetId(), sessionKey)) {
            LiveMeetManager.getInst().retrieveMeetBinder(sessionKey, false, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder object) {
                    if (object != null) {
                        UserObject owner = object.getOwner();
                        if (owner != null) {
                            Log.i(TAG, "checkReceivedCall: received normal call");
                            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                    ApplicationDelegate.getString(R.string.Concurrent_Meet_Tip, owner.getName()), null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "retrieveMeetBinder: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Asks the binder SDK for the user board of a meet key. An empty key, or a missing SDK,
     * returns without calling the callback.
     */
    public void retrieveMeetBinder(String sessionKey, boolean fetchLatest, final Interactor.Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }

        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk != null) {
            // Each request gets a random UUID as its request id, and its object id is the
            // signed-in user's id.
            JsonRequest request = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binderSdk.getUserId());
            request.addDataItem("meet_key", sessionKey);
            request.addDataItem("fetch_latest", fetchLatest);
            Log.i(TAG, "retrieveMeetBinder(), req={}", request);
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // On success the binder carries only the id from the response data and the
                    // user's id; if there is no data the callback gets null.
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        UserBinder binder = null;
                        JsonResponseData datas = response.getDatas();
                        if (datas != null) {
                            binder = new UserBinder();
                            binder.setId(datas.stringValueWithKey("id"));
                            binder.setObjectId(binderSdk.getUserId());
                        }
                        if (callback != null) {
                            callback.onCompleted(binder);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "Binder SDK is not ");
        }
    }

    /**
     * Checks the PBX ring manager first, then the meet ring manager; true if either has a last
     * ring call.
     */
    public static boolean isAlreadyRinging() {
        if (PBXCallManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: uc ringing");
            return true;
        }
        if (RingManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: meet ringing");
            return true;
        }
        return false;
    }

    /**
     * Returns null when a meet may start. Otherwise it shows an alert (with the given listener)
     * and returns code 258 when a meet is already in progress, or code 4 when the user state is
     * not ONLINE.
     */
    public SessionError checkMeetPreconditions(MXAlertDialog.OnAlertDialogListener listener) {
        if (isMeetInProgress()) {
            Log.w(TAG, "checkMeetPreconditions: in-progress meet id: {}", LiveMeetManager.getInst().getMeetId());
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), listener);
            return SessionErrorImp.getError(258);
        }

        if (SdkFactory.getBinderSdk().getUserState() != MxBinderSdk.UserState.ONLINE) {
            Log.w(TAG, "checkMeetPreconditions: offline");
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Err_User_Not_Online), listener);
            return SessionErrorImp.getError(4);
        }

        return null;
    }

    /**
     * @return true if there is a Meet session running, false otherwise
     */
    public static boolean isMeetInProgress() {
        // False while the session core is ending even though it is still set, so leaveMeet and
        // forceEndMeet do nothing during that phase.
        if (instance == null) {
            return false;
        }
        return instance.getSessionCore() != null && !instance.getSessionCore().isEnding();
    }

    /**
     * Compares the given id with the current session id; an empty id, no manager or no meet id
     * gives false.
     */
    public static boolean isMeetRunning(String binderId) {
        if (TextUtils.isEmpty(binderId)) {
            return false;
        }

        if (instance == null || instance.getMeetId() == null) {
            return false;
        }

        return TextUtils.equals(instance.getMeetId(), binderId);
    }

    /**
     * Sends a START_MEET intent to MeetService; stopMeetService sends END_MEET to the same
     * service.
     */
    public void startMeetService(Context context) {
        Log.i(TAG, "startMeetService()");
        Intent i = new Intent(context, MeetService.class);
        i.setAction("belrazo.intent.action.START_MEET");
        context.startService(i);
    }

    public void stopMeetService() {
        Log.i(TAG, "stopMeetService()");
        Intent i = new Intent(ApplicationDelegate.getContext(), MeetService.class);
        i.setAction("belrazo.intent.action.END_MEET");
        ApplicationDelegate.getContext().startService(i);
    }

    /**
     * Builds a session config and continues through the four-argument overload, which joins audio
     * with the speaker on. When personalRoom is set, the profile's personal room is put into the
     * config.
     */
    public void startMeet(String topic, List<String> participants, String originalBoardId, boolean personalRoom, boolean autoRecordEnabled, OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.originalBinderId = originalBoardId;
        sessionConfig.autoRecordEnabled = autoRecordEnabled;
        if (personalRoom) {
            sessionConfig.personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        }

        this.startMeet(sessionConfig, participants, callback, null);
    }

    /**
     * Same as the personal-room overload with personalRoom false.
     */
    @Deprecated
    public void startMeet(String topic, List<String> participants, String originalBoardId, OnMeetStartCallback callback) {
        startMeet(topic, participants, originalBoardId, false, callback);
    }

    public void startMeet(String topic, List<String> participants, String originalBoardId, boolean personalRoom, OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.originalBinderId = originalBoardId;
        if (personalRoom) {
            sessionConfig.personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        }

        this.startMeet(sessionConfig, participants, callback, null);
    }

    /**
     * Fixes audioEnable to true, so the convenience overloads join audio with the speaker on.
     */
    public void startMeet(MxSessionProvider.MxSessionConfig sessionConfig, List<String> participants, OnMeetStartCallback callback, OnAudioAutoJoinCallback audioAutoJoinCallback) {
        this.startMeet(sessionConfig, participants, true, callback, audioAutoJoinCallback);
    }

    public void startMeet(String topic, List<String> participants, OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        this.startMeet(sessionConfig, participants, callback, null);
    }

    public void startMeet(String topic, List<String> participants, boolean autoRecordEnabled, OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.autoRecordEnabled = autoRecordEnabled;
        this.startMeet(sessionConfig, participants, callback, null);
    }

    /**
     * Starts a meet tied to an existing binder and passes no participant list.
     */
    public void startMeet(String topic, String originalBinderId, boolean autoRecordEnabled, OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.topic = topic;
        sessionConfig.autoRecordEnabled = autoRecordEnabled;
        sessionConfig.originalBinderId = originalBinderId;
        this.startMeet(sessionConfig, null, callback, null);
    }

    /**
     * Fetches the user's capabilities first and starts the session after the fetch completes or
     * fails. audioEnable reaches joinAudio as its speakerOn argument.
     */
    public void startMeet(MxSessionProvider.MxSessionConfig sessionConfig, List<String> participants, boolean audioEnable, OnMeetStartCallback callback, OnAudioAutoJoinCallback audioAutoJoinCallback) {
        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                startMeetSession(sessionConfig, audioEnable, callback, audioAutoJoinCallback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // start the Meet even if the capabilities could not be fetched
                startMeetSession(sessionConfig, audioEnable, callback, audioAutoJoinCallback);
            }
        });
    }

    /**
     * Checks preconditions, merges auto-record, joins with the account and, on success, sets up
     * the session. The failure callback resets the per-meet auto flags.
     */
    private void startMeetSession(MxSessionProvider.MxSessionConfig sessionConfig, final boolean audioEnable, final OnMeetStartCallback callback, final OnAudioAutoJoinCallback audioAutoJoinCallback) {
        SessionError error = checkMeetPreconditions(null);
        if (error != null) {
            if (callback != null) {
                callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
            }
            return;
        }

        // Auto-record is on if either the config or the global setting asks for it. Example:
        // config false and global true gives true.
        sessionConfig.autoRecordEnabled = sessionConfig.autoRecordEnabled || MXUIFeatureConfig.isAutoRecordingEnabled();
        Log.i(TAG, "startSession begin");

        try {
            // sessionEventListenerSdk is passed with the join; the session-time and role listeners
            // are attached to the returned core in onSuccess.
            MxSessionManager.getInstance().joinSessionWithAccountForApp(application, SDKConstant.BOARD_DOMAIN_URL, SdkFactory.getBinderSdk(), sessionConfig, sessionEventListenerSdk, new ApiCallback<MxSessionCoreImpl>() {
                public void onSuccess(MxSessionCoreImpl sessionProvider) {
                    Log.i(TAG, "startSession successfully!");
                    foreground.addListener(LiveMeetManager.this);
                    // sessionCore must be set before isHost, updateMeetTags and joinChat, since
                    // all three read it through getSessionCore().
                    sessionCore = sessionProvider;
                    sessionProvider.setMxSessionEventListener(sessionEventListener);
                    sessionProvider.setOnRosterRoleChangedListener(rosterRoleListener);
                    LiveMeetManager.this.setProximityEnabled(true);
                    // Only the host writes the local meet-tag flags to the binder.
                    if (LiveMeetManager.this.isHost()) {
                        LiveMeetManager.this.updateMeetTags();
                    }
                    joinChat();

                    String sessionId = sessionProvider.getSessionId();
                    // The start callback gets the session id before audio and video are attempted,
                    // so an audio failure is reported on its own callback after a successful
                    // start.
                    if (callback != null) {
                        callback.onMeetStarted(sessionId);
                    }

                    // isUCCall and isAudioCall come from the caller's config; both stay false when
                    // the config is null.
                    boolean callFlag = false;
                    boolean isAudioCall = false;
                    if (sessionConfig != null) {
                        callFlag = sessionConfig != null && sessionConfig.isUCCall;
                        isAudioCall = sessionConfig != null && sessionConfig.isAudioCall;
                    }

                    // Without VoIP, failure is reported to the audio callback only for a UC call;
                    // an ordinary meet starts with no audio and no error.
                    if (!MXUIFeatureConfig.hasVOIP()) {
                        if (audioAutoJoinCallback != null && callFlag) {
                            audioAutoJoinCallback.onAudioAutoJoinFailed(
                                    SessionErrorImp.getError(1025, "audio disabled"));
                        }
                    } else {
                        // An audio call or a UC call joins audio even when auto-join is off;
                        // joinAudio is unmuted, with the speaker set by audioEnable.
                        if (LiveMeetManager.this.audioNeedAutoJoin() || isAudioCall || callFlag) {
                            joinAudio(false, audioEnable, audioAutoJoinCallback);
                        }
                    }

                    // Same single video auto-start as in runPendingJoin, using the front camera.
                    if (videoNeedAutoStart()) {
                        Log.i(TAG, "auto start video.");
                        LiveMeetManager.this.startVideo(MXCamerasUtil.getFrontCameraId(), null);
                        LiveMeetManager.this.resetVideoFlag();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    // UserCapUtil checks the error code for meet limits before the caller is told
                    // about the failure.
                    UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                    Log.e(TAG, "Start session failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                    if (callback != null) {
                        callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                    // Clears the per-meet auto flags so they do not apply to a later attempt.
                    LiveMeetManager.this.resetAudioFlag();
                    LiveMeetManager.this.resetVideoFlag();
                }

                @Override
                public void onCompleted(MxSessionCoreImpl mxSessionCore) {
                    onSuccess(mxSessionCore);
                }
            });
        } catch (Exception exception) {
            // An exception thrown by the join call itself is only printed; the start callback is
            // not called in that case.
            exception.printStackTrace();
        }
    }

    /**
     * Without a session it only logs, and the callback is not called.
     */
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        if (getSessionCore() == null) {
            Log.w(TAG, "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
            return;
        }
        getSessionCore().fetchMeetRecordingPublicViewUrl(callback);
    }

    /**
     * Anonymous join: unlike the account paths it does not check the user's online state, only
     * that no meet is running (code 258).
     */
    public void joinSessionAsAnonymousForApp(String sessionId, String username, final OnMeetJoinCallback callback) {
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetJoinFailed(258,
                        "Another meet is in progress");
            }
            return;
        }

        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.sessionId = sessionId;
        sessionConfig.username = username;
        Log.i(TAG, "joinSessionAsAnonymousForApp begin!");

        // The returned MxSession is cast to MxSessionCoreImpl and stored as the session core
        // before the listeners are attached.
        MxSessionManager.getInstance().joinSessionAsAnonymousForApp(application, SDKConstant.BOARD_DOMAIN_URL, SdkFactory.getBinderSdk(), sessionConfig, sessionEventListenerSdk, new ApiCallback<MxSession>() {
            public void onSuccess(MxSession session) {
                Log.i(TAG, "joinSessionAsAnonymousForApp successfully!");
                foreground.addListener(LiveMeetManager.this);
                sessionCore = (MxSessionCoreImpl) session;
                sessionCore.setOnRosterRoleChangedListener(rosterRoleListener);
                sessionCore.setMxSessionEventListener(sessionEventListener);
                LiveMeetManager.this.setProximityEnabled(true);
                BinderObject binder = sessionCore.getBinderObject();
                List<Participant> participants = sessionCore.getParticipants();
                boolean hasHost = false;
                // Scans for a host the same way hasHostInRooms does in the account join.
                if (participants != null) {
                    for (Participant p : participants) {
                        if (p != null && ((SessionRoster) p).isHost()) {
                            hasHost = true;
                            break;
                        }
                    }
                }

                // A personal room with no host reports WAITING and returns before chat is joined.
                // No PendingJoinTask is stored on this path, and audio and video are not joined
                // here.
                if (binder != null
                        && binder.isPersonalRoom()
                        && !hasHost) {
                    Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
                    if (callback != null) {
                        callback.onPersonalRoomJoined(RoomStatus.WAITING);
                    }

                    return;
                }
                joinChat();

                if (callback != null) {
                    callback.onMeetJoined(sessionCore.getSessionId());
                }


            }

            @Override
            public void onCompleted(MxSession mxSession) {
                onSuccess(mxSession);
            }

            @Override
            public void onFailed(SessionError error) {
                // The caller is told about the failure first; the join-limit check on the code
                // runs after that.
                Log.e(TAG, "joinSessionAsAnonymousForApp failed and error code is " + error.getErrorCode()
                        + ", error message is " + error.getErrorMessage());

                if (callback != null) {
                    callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                }
                if (UserCapUtil.checkJoinMeetLimitationErrorCode(sessionId, error.getErrorCode())) {
                    return;
                }
            }
        });
    }

    public boolean isSharingInProgress() {
        return this.isFileSharingStarted() || this.isScreenSharingStarted();
    }

    /**
     * Reports unlocked when there is no session.
     */
    public boolean isMeetLocked() {
        if (getSessionCore() != null) {
            return getSessionCore().isMeetLocked();
        }

        return false;
    }

    /**
     * lockMeet, unlockMeet and expelUser do nothing and never call back when there is no session.
     */
    public void lockMeet(Interactor.Callback<Void> callback) {
        if (getSessionCore() != null) {
            getSessionCore().lockMeet(callback);
        }
    }

    public void unlockMeet(Interactor.Callback<Void> callback) {
        if (getSessionCore() != null) {
            getSessionCore().unlockMeet(callback);
        }
    }

    public void expelUser(SessionRoster roster, Interactor.Callback<Void> callback) {
        if (getSessionCore() != null) {
            getSessionCore().expelUser(roster, callback);
        }
    }

    /**
     * Joins with the speaker on.
     */
    public void joinMeet(String binderId, final OnMeetJoinCallback callback, final OnAudioAutoJoinCallback audioAutoJoinCallback) {
        joinMeet(binderId, true, callback, audioAutoJoinCallback);
    }

    /**
     * Runs a stored join task at most once: the field is read into a local, run, then cleared. It
     * does nothing when no task is waiting.
     */
    public void joinOthersAfterHostJoined() {
        PendingJoinTask task = pendingJoinTask;
        if (task != null) {
            task.runPendingJoin();
            pendingJoinTask = null;
        }
    }

    /**
     * Only acts when this user is in VoIP (status not None). It stores whether VoIP was muted and
     * the session id in GlobalSettings, then leaves audio. Example: status Mute stores true.
     */
    public void saveAndLeaveVoip() {
        if (getSessionCore() != null && getSessionCore().getSessionId() != null) {
            Participant self = getSessionCore().getMyself();
            if (self != null) {
                Log.i(TAG, "saveAndLeaveVoip: myself={}", self);
                if (self.getVoipStatus() != Participant.VoipStatus.None) {
                    boolean isMuted = self.getVoipStatus() == Participant.VoipStatus.Mute;
                    GlobalSettings.write(KEY_MEET_SAVED_MUTE_STATUS, isMuted);
                    GlobalSettings.write(KEY_MEET_SAVED_SESSION_ID, getSessionCore().getSessionId());
                    leaveAudio(null);
                }
            }
        }
    }

    /**
     * Reads and deletes the saved state first, so it is used at most once. VoIP is rejoined, with
     * the speaker on and the saved mute state, only in the same session and only if this user is
     * not already in VoIP.
     */
    public void restoreVoip() {
        boolean isMuted = GlobalSettings.read(KEY_MEET_SAVED_MUTE_STATUS, false);
        String sessionId = GlobalSettings.read(KEY_MEET_SAVED_SESSION_ID, "");
        GlobalSettings.delete(KEY_MEET_SAVED_MUTE_STATUS);
        GlobalSettings.delete(KEY_MEET_SAVED_SESSION_ID);

        if (getSessionCore() != null) {
            Log.i(TAG, "restoreVoip: sessionId={}", sessionId);
            if (sessionId != null && !TextUtils.isEmpty(sessionId)) {
                // A missing session-id key leaves an empty id, which fails the check above and
                // stops before any rejoin.
                if (sessionId.equals(getSessionCore().getSessionId())) {
                    Participant self = getSessionCore().getMyself();
                    if (self != null) {
                        Log.i(TAG, "restoreVoip: myself={}", self);
                        if (self.getVoipStatus() == Participant.VoipStatus.None) {
                            // Puts the system audio mode back to MODE_NORMAL before joinAudio
                            // builds a new MXAudioManager.
                            systemAudioManager.setMode(AudioManager.MODE_NORMAL);
                            joinAudio(isMuted, true, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the session owner's capabilities first. Unlike startMeet, a failed fetch aborts the
     * join with that fetch's error code.
     */
    public void joinMeet(String binderId, boolean speakerOn, final OnMeetJoinCallback callback, final OnAudioAutoJoinCallback audioAutoJoinCallback) {
        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(binderId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                joinMeetSession(binderId, speakerOn, callback, audioAutoJoinCallback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onMeetJoinFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /*
     * join meet session without checking user capabilities
     */
    private void joinMeetSession(String binderId, boolean speakerOn, final OnMeetJoinCallback callback, final OnAudioAutoJoinCallback audioAutoJoinCallback) {
        // Same preconditions as a start; a failure is reported through onMeetJoinFailed.
        SessionError error = checkMeetPreconditions(null);
        if (error != null) {
            if (callback != null) {
                callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
            }
            return;
        }
        // Only the session id is set; the id used is the one passed in as binderId.
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.sessionId = binderId;

        try {
            Log.i(TAG, "joinMeetWithAccount begin!");
            MxSessionManager.getInstance().joinSessionWithAccountForApp(application, SDKConstant.BOARD_DOMAIN_URL, SdkFactory.getBinderSdk(), sessionConfig, sessionEventListenerSdk, new ApiCallback<MxSessionCoreImpl>() {
                public void onSuccess(MxSessionCoreImpl sessionProvider) {
                    Log.i(TAG, "joinMeetWithAccount successfully!");
                    foreground.addListener(LiveMeetManager.this);
                    // Stored before the callbacks and the pending task, because those reach the
                    // session through getSessionCore().
                    sessionCore = sessionProvider;
                    sessionProvider.setOnRosterRoleChangedListener(rosterRoleListener);
                    sessionProvider.setMxSessionEventListener(sessionEventListener);
                    LiveMeetManager.this.setProximityEnabled(true);

                    if (callback != null) {
                        callback.onMeetJoined(sessionProvider.getSessionId());
                    }
                    // Created before the personal-room check so that it survives the early return
                    // below; joinOthersAfterHostJoined runs it once a host arrives.
                    pendingJoinTask = new PendingJoinTask(sessionProvider, callback, speakerOn, audioAutoJoinCallback);

                    // dismiss notification if have
                    NotificationManager notificationManager = (NotificationManager) ApplicationDelegate.getContext().
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    if (sessionProvider != null && !TextUtils.isEmpty(sessionProvider.getSessionId())) {
                        // Cancels the notification whose id is the session id parsed as an int;
                        // parseInt throws NumberFormatException for an id that is not a decimal
                        // int.
                        notificationManager.cancel(Integer.parseInt(sessionProvider.getSessionId()));
                    }

                    BinderObject binder = sessionProvider.getBinderObject();
                    List<Participant> participants = sessionCore.getParticipants();
                    // Waiting applies only to a personal room with no host among the participants;
                    // the task is then left pending.
                    if (binder != null        // current meet is a personal room
                            && binder.isPersonalRoom()
                            && !hasHostInRooms(participants)) {
                        Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
                        if (callback != null) {
                            callback.onPersonalRoomJoined(RoomStatus.WAITING);
                        }
                        return;
                    }

                    // Otherwise chat, audio and video are joined at once, and the task is cleared
                    // so it cannot run twice.
                    pendingJoinTask.runPendingJoin();
                    pendingJoinTask = null;
                }

                // True if any non-null participant is host; a null list gives false.
                private boolean hasHostInRooms(List<Participant> participants) {
                    boolean hasHost = false;
                    if (participants != null) {
                        for (Participant p : participants) {
                            if (p != null && ((SessionRoster) p).isHost()) {
                                hasHost = true;
                                break;
                            }
                        }
                    }
                    return hasHost;
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "JoinSessionWithAccountForApp failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());

                    if (callback != null) {
                        callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                    // Clears the per-meet auto flags after a failed join.
                    LiveMeetManager.this.resetAudioFlag();
                    LiveMeetManager.this.resetVideoFlag();
                    if (UserCapUtil.checkJoinMeetLimitationErrorCode(binderId, error.getErrorCode())) {
                        return;
                    }
                }

                @Override
                public void onCompleted(MxSessionCoreImpl mxSessionCore) {
                    onSuccess(mxSessionCore);
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Status passed to onPersonalRoomJoined; the join paths in this class only ever pass WAITING.
     */
    public enum RoomStatus {
        WAITING,
        HOST_NOT_AVAILABLE,
        HOST_JOINED,
    }

    /**
     * Start result: the session id on success, or the error code and message on failure.
     */
    public interface OnMeetStartCallback {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int error, String errorMessage);
    }

    /**
     * Join result. onPersonalRoomJoined replaces onMeetJoined for an anonymous join that has to
     * wait for a host; for an account join, onMeetJoined has already been called before it.
     */
    public interface OnMeetJoinCallback {
        void onMeetJoined(String meetId);

        void onMeetJoinFailed(int error, String errorMessage);

        void onPersonalRoomJoined(RoomStatus status);
    }

    /**
     * Audio result. joinAudio also calls onAudioAutoJoined when VoIP was already joined.
     */
    public interface OnAudioAutoJoinCallback {
        void onAudioAutoJoined();

        void onAudioAutoJoinFailed(SessionError sessionError);
    }

    /**
     * Checks that the binder is a meet, loads it through a new BinderInteractorImpl, and starts
     * the meet with the given config (speaker on) when the interactor reports completion.
     */
    public void startScheduledMeet(final UserBinder meet, final MxSessionProvider.MxSessionConfig sessionConfig, final OnMeetStartCallback callback, final OnAudioAutoJoinCallback audioAutoJoinCallback) {
        // A null or non-meet binder fails with code 0.
        if (meet == null || !meet.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                callback.onMeetStartFailed(0, "Meet Binder is invalid!");
            }

            return;
        }

        BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new BusinessActionCallbackImpl<BinderObject>() {
            @Override
            public void onCompleted(BinderInteractor binderInteractor, BinderObject binder) {
                startMeet(sessionConfig, null, true, callback, audioAutoJoinCallback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A load error is reported as a start failure with the interactor's code.
                if (callback != null) {
                    callback.onMeetStartFailed(errorCode, errorMsg);
                }
            }
        });

        binderInteractor.load(meet, null);
    }

    /**
     * A null meet returns without calling the callback.
     */
    public void joinScheduledMeet(UserBinder meet, final OnMeetJoinCallback callback) {
        if (meet == null) {
            Log.w(TAG, "joinScheduledMeet(), <meet> cannot be null!");
            return;
        }

        // If the scheduled meet is the one already running, the floating view switches to full
        // screen instead of joining again.
        if (meet.isMeetStarted() && StringUtils.equals(meet.getSessionKey(), getMeetId())) {
            Log.i(TAG, "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
            return;
        }

        this.joinMeet(meet.getSessionKey(), callback, null);
    }

    /**
     * Unpacks the invitee object into the list-based overload.
     */
    public void invite(InviteesVO inviteesVO, String msg, ApiCallback<Void> callback) {
        invite(inviteesVO.getEmails(), inviteesVO.getUserIds(), inviteesVO.getUniqueIds(), inviteesVO.getTeamIds(), inviteesVO.getOrgIds(), msg, callback);
    }

    /**
     * Invited unique ids keyed by org id, with key_no_org for ids sent without an org.
     * onParticipantJoined uses it to decide whether a joiner was invited; resetSession clears it.
     */
    private Map<String, List<String>> invitedOrgUsers = new HashMap<>();

    /**
     * Records the invitees before sending the invitation. Without a session it only logs, and the
     * callback is not called.
     */
    public void invite(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds, Map<String, List<String>> orgIds, String msg, final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            Log.w(TAG, "Invite to meet failed for session provider is null!");
            return;
        }

        // A later invite replaces the list under the same key. Example: unique ids [u1] then [u2]
        // leave key_no_org mapped to [u2] only.
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            invitedOrgUsers.put("key_no_org", uniqueIds);
        }
        if (orgIds != null && !orgIds.isEmpty()) {
            invitedOrgUsers.putAll(orgIds);
        }

        getSessionCore().inviteToMeet(emails, userIds, uniqueIds, teamIds, orgIds, msg, callback);
    }

    /**
     * Starts a share as presenter. It fails with 274 when there is no session and with 514 when a
     * local screen-share provider already exists.
     */
    public void startScreenShare(final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(514));
            }
            return;
        }

        try {
            Log.i(TAG, "start screen share begin.");
            getSessionCore().startScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                @Override

                public void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError error) {
                    Log.e(TAG, "startScreenShare=>onScreenShareDisconnected and error is " + error);
                    onScreenShareStopped2(error);
                }

                @Override
                public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "startScreenShare->onScreenShareStopped ");
                    onScreenShareStopped2((SessionError) null);
                }
            }, new ApiCallback<ScreenShareProvider>() {

                // On success the presenter flag is set before onScreenShareStarted stores the
                // provider and posts the started event.
                public void onSuccess(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "startScreenShare successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                    screenShareAsPresenter = true;
                    onScreenShareStarted(screenShareProvider);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.i(TAG, "startScreenShare failed error=" + error);
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                    // If starting fails while someone else's share is running and this user is not
                    // presenter, the share is joined as a viewer.
                    if (isScreenSharingStarted() && !isPresenter()) {
                        LiveMeetManager.this.joinScreenShare(null);
                    }
                }

                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    onSuccess(screenShareProvider);
                }
            });

            // Configures the session core's provider right after the request, if one already
            // exists at that point: views to leave out of the capture, and the toast listener.
            if (getSessionCore().getScreenShareProvider() != null) {
                getSessionCore().getScreenShareProvider().setIgnoreViews(ignoredViewNames);
                getSessionCore().getScreenShareProvider().setScreenShareEventListener(screenShareEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins a running share as a viewer; 274 without a session. When a local provider already
     * exists, it completes at once without a new join.
     */
    public void joinScreenShare(final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            Log.e(TAG, "Failed to join screen share for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            Log.w(TAG, "Join screen share failed for we has joined screen share already!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            Log.i(TAG, "join screen share begin!");
            getSessionCore().joinScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                @Override
                public void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError error) {
                    Log.e(TAG, "join screen share=>screen share disconnected and error is " + error);
                    onScreenShareStopped2(error);
                }

                @Override
                public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "join screen share=>screen share stopped!");
                    onScreenShareStopped2((SessionError) null);
                }
            }, new ApiCallback<ScreenShareProvider>() {
                public void onSuccess(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "Join screen share successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // Viewer joins leave screenShareAsPresenter false, so stopping does not switch
                    // the floating view to full screen.
                    onScreenShareStarted(screenShareProvider);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Join screen failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }

                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    onSuccess(screenShareProvider);
                }
            });

            if (getSessionCore().getScreenShareProvider() != null) {
                getSessionCore().getScreenShareProvider().setScreenShareEventListener(screenShareEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when a share is running and a local provider exists; the result is not reported.
     */
    public void pauseScreenShare(boolean pauseOn) {
        if (getSessionCore() == null) {
            return;
        }

        if (isScreenSharingStarted() && getScreenShareProvider() != null) {
            getScreenShareProvider().pauseShare(pauseOn, null);
        }
    }

    /**
     * Same conditions as pauseScreenShare, but without a separate session check:
     * isScreenSharingStarted already returns false without a session.
     */
    public void resumeScreenShare(boolean resumeOn) {
        if (isScreenSharingStarted() && getScreenShareProvider() != null) {
            getScreenShareProvider().resumeShare(resumeOn, null);
        }
    }

    /**
     * Host-side end of the current share. Without a local provider it completes at once; on
     * success local share state is cleared before the caller is told.
     */
    public void forceendScreenShare(final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            Log.e(TAG, "Not in session, force end screen share failed!");
            return;
        }
        if (getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        getScreenShareProvider().forceEndShareByHost(new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                onScreenShareStopped2((SessionError) null);

                Log.i(TAG, "Force end screen share successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "Force end screen share failed and error code is "
                        + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                // Code 260 is handled as success: local share state is cleared and the caller gets
                // onCompleted.
                if (error.getErrorCode() == 260) {
                    onScreenShareStopped2((SessionError) null);

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }
        });
    }

    /**
     * Leaves the share without waiting: the request is sent, and local state is cleared at the end
     * of this method. 260 is reported as completed.
     */
    public void quitScreenShare(final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            Log.e(TAG, "Not in session, stop screen share failed!");
            return;
        }

        if (getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        getScreenShareProvider().quitShare(new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                Log.i(TAG, "Stop screen share successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "Stop screen share failed and error code is "
                        + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                if (error.getErrorCode() == 260) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }
        });

        // Runs as soon as the quit request has been sent, before its result, so callers such as
        // resetSessionWithNewProxy and checkToJoinFileShare can rejoin at once.
        onScreenShareStopped2((SessionError) null);
    }

    /**
     * The first provider wins: a second start while one is stored is logged and ignored, and no
     * second event is posted.
     */
    private void onScreenShareStarted(ScreenShareProvider screenShareProvider) {
        if (this.screenShareProvider != null) {
            Log.w(TAG, "screenshareStarted but mScreenShareProvider is not null!");
            return;
        }

        this.screenShareProvider = (MxScreenShareProvider) screenShareProvider;
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStarted));
    }

    /**
     * Acts only once per share: the first stop clears the provider and posts the stopped event;
     * later stops return at the null check.
     */
    private void onScreenShareStopped2(SessionError error) {
        if (this.screenShareProvider == null) {
            return;
        }

        this.screenShareProvider = null;
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStopped));
        Log.i(TAG, "screenshareStopped: mIsPresenter={}", screenShareAsPresenter);
        // For a share this device presented, the floating view returns to full screen if it is
        // floating and the meet is still in progress.
        if (screenShareAsPresenter) {
            Log.i(TAG, "screenshareStopped: meet ended? " + !LiveMeetManager.isMeetInProgress());
            if (MeetFloatingViewMgr.getInstance().isFloatMode() && LiveMeetManager.isMeetInProgress()) {
                getSessionCore().postServerLog(TAG, "onScreenShareStopped need switch to FullScreen ");
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
            }
        }
        // Error code 522 also shows a long network-connectivity toast.
        if (error != null && 522 == error.getErrorCode()) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Unable_To_Screen_Share_Please_Check_Your_Network_Connectivity);
        }
        // Cleared last, so the presenter check above still sees the value from the share that just
        // stopped.
        screenShareAsPresenter = false;
    }

    /**
     * Gives the live-session interactor's binder id, or "" when there is no session or no
     * interactor.
     */
    public String getMeetBinderId() {
        if (getSessionCore() == null) {
            return "";
        }
        LiveSessionInteractor liveSessionInteractor = getSessionCore()
                .getLiveSessionInteractor();
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getBinderId();
        }

        return "";
    }

    /**
     * Needs a current session, because the session core is used directly. Without an interactor
     * nothing happens and the callback is not called.
     */
    public void switchCallToMeet(Interactor.Callback<Void> callback) {
        LiveSessionInteractor liveSessionInteractor = getSessionCore().getLiveSessionInteractor();
        if (liveSessionInteractor != null) {
            liveSessionInteractor.switchToMeet(callback);
        }
    }

    /**
     * All three startAudioCall overloads prepare the shared call model and then start the call
     * through it.
     */
    public void startAudioCall(String key, User user, CallModel.CallConfig callConfig, final com.belrazo.sdk.common.ApiCallback<MeetCall> callback) {
        Log.i(TAG, "startAudioCall");
        prepareAudioCall(callback);
        callModel.startCall(null, user, key, callConfig, callback);
    }

    public void startAudioCall(UserBinder userBinder, User user, final com.belrazo.sdk.common.ApiCallback<MeetCall> callback) {
        Log.i(TAG, "startAudioCall");
        prepareAudioCall(callback);
        callModel.startCall(userBinder, user, null, null, callback);
    }

    public void startAudioCall(UserBinder userBinder, User user, String key, CallModel.CallConfig callConfig, final com.belrazo.sdk.common.ApiCallback<MeetCall> callback) {
        prepareAudioCall(callback);
        callModel.startCall(userBinder, user, key, callConfig, callback);
    }

    /**
     * Reuses one AudioCallModel until resetSession drops it, and gives the callback's hash to
     * MXAudioCallManager.
     */
    private void prepareAudioCall(final com.belrazo.sdk.common.ApiCallback<MeetCall> callback) {
        if (callModel == null) {
            callModel = new AudioCallModel();
        }

        if (callback != null) {
            MXAudioCallManager.getInstance().setCallbackHash(callback.hashCode());
            Log.i(TAG, "startAudioCall: callback hash={}", callback.hashCode());
        }
    }

    /**
     * Builds the call model if needed, the same way as prepareAudioCall, but does not record a
     * callback hash.
     */
    public void joinAudioCall(Meet meet, final com.belrazo.sdk.common.ApiCallback<MeetCall> callback) {
        Log.i(TAG, "joinAudioCall");
        if (callModel == null) {
            callModel = new AudioCallModel();
        }

        callModel.joinCall(meet, callback);
    }

    /**
     * Calling oneself fails with code 500. Otherwise the callback's hash is given to
     * PBXCallManager and the call is started through CallManager.
     */
    public void startPBXCall(User user, String phoneNumber, com.belrazo.sdk.common.ApiCallback<MeetCall> callback) {
        Log.i(TAG, "startPBXCall");
        if (user != null && user.isMyself()) {
            if (callback != null) {
                callback.onError(500, "cannot call self");
            }
            return;
        }
        if (callback != null) {
            PBXCallManager.getInstance().setCallbackHash(callback.hashCode());
            Log.i(TAG, "startCall: callback hash={}", callback.hashCode());
        }
        CallManager.getInstance().startPBXCall(user, phoneNumber, callback);
    }

    /**
     * A null call does nothing and the callback is not called.
     */
    public void joinPBXCall(Call call, com.belrazo.sdk.common.ApiCallback<MeetCall> callback) {
        Log.i(TAG, "joinPBXCall, call={}", call);
        if (call != null) {
            CallManager.getInstance().joinCall2(call, callback);
        }
    }

    /**
     * Pattern shared by the startShare methods: check for a session (274), join file presenting if
     * there is no provider yet, then share through the private helper.
     */
    public void startShareWhiteBoard(String fileName, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWhiteBoard");
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                public void onSuccess(Void result) {
                    Log.i(TAG, "Start share WhiteBoard, join file share successfully!");
                    // The screen width and height of the application become the whiteboard size.
                    int[] resolution = AndroidUtils.getWidthAndHeight(application);
                    shareWhiteBoard(resolution[0], resolution[1], fileName, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share WhiteBoard failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }

                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }
            });
        } else {
            int[] resolution = AndroidUtils.getWidthAndHeight(application);
            shareWhiteBoard(resolution[0], resolution[1], fileName, callback);
        }
    }

    /**
     * The size check comes before the session check: if UserCapUtil.checkFileSize returns true,
     * the share fails with 772 and nothing else runs.
     */
    public void startShareWithFile(String filePath, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile");
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }

        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                public void onSuccess(Void result) {
                    Log.i(TAG, "Start share files, join file share successfully!");
                    shareFile(filePath, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share files failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }

                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }
            });
        } else {
            shareFile(filePath, callback);
        }
    }

    /**
     * Same size check and file-share join as startShareWithFile, for a web note.
     */
    public void startShareWebNote(String fileLocalPath, String fileName, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWebNote");
        if (UserCapUtil.checkFileSize(fileLocalPath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }

        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "Start share web note, join file share successfully!");
                    shareWebNote(fileLocalPath, fileName, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share web note failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }

                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }
            });
        } else {
            shareWebNote(fileLocalPath, fileName, callback);
        }
    }

    /**
     * Sends a new vector for the page through a new PageProfileInteractorImpl; the result is only
     * logged. A null page or empty vector does nothing.
     */
    public void updateWebNote(BinderPage page, String vector) {
        if (page == null || StringUtils.isEmpty(vector)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.updateVector(vector, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Chooses a logging-only callback for the lock or unlock branch and passes it to the
     * three-argument overload.
     */
    public void lockWebEditor(BinderPage page, boolean bLocked) {
        lockWebEditor(page, bLocked, bLocked ? new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "requestPageEditor(), completed!");
            }

            @Override

            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, errorMsg);
            }
        } : new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "removePageEditor(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * bLocked requests the page editor and false removes it; a null page does nothing and the
     * callback is not called.
     */
    public void lockWebEditor(BinderPage page, boolean bLocked, Interactor.Callback<Void> callback) {
        if (page == null) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }

        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        if (bLocked) {
            pageProfileInteractor.requestPageEditor(callback);
        } else {
            pageProfileInteractor.removePageEditor(callback);
        }
    }

    /**
     * Size check, session check and file-share join as in startShareWithFile, then the video file
     * and its metadata are shared.
     */
    public void startShareVideoFile(String filePath, String fileType, long width, long height, String backupFilePath, String thumnbailFilePath, long duration, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareVideoFile");
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
            return;
        }

        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                public void onSuccess(Void result) {
                    Log.i(TAG, "Start share video file, join file share successfully!");
                    shareVideoFile(filePath, fileType, width, height, backupFilePath, thumnbailFilePath, duration, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }

                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }
            });
        } else {
            shareVideoFile(filePath, fileType, width, height, backupFilePath, thumnbailFilePath, duration, callback);
        }
    }

    /**
     * Session check and file-share join, then the location is shared; the coordinates are passed
     * on as the long values given.
     */
    public void startShareGeoLocation(String placeId, String placeName, long longitude, long latitude, String snapShotUrl, Map<String, String> mapUrls, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareGeoLocation");
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                public void onSuccess(Void result) {
                    Log.i(TAG, "Start share geo location, join file share successfully!");
                    shareGeoLocation(placeId, placeName, longitude, latitude, snapShotUrl, mapUrls, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share geo location failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }

                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }
            });
        } else {
            shareGeoLocation(placeId, placeName, longitude, latitude, snapShotUrl, mapUrls, callback);
        }
    }

    /**
     * Session check and file-share join, then files from the agent entry are shared.
     */
    public void startShareAgentFiles(final XeAgent fromAgent, final Entry entry, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareAgentFiles");
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                public void onSuccess(Void result) {
                    Log.i(TAG, "Start share agent files, join file share successfully!");
                    shareAgentFiles(fromAgent, entry, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share agent files failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }

                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }
            });
        } else {
            shareAgentFiles(fromAgent, entry, callback);
        }
    }

    /**
     * Session check and file-share join, then the URL with its file type is shared.
     */
    public void startShareUrlFile(String url, String fileType, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareUrlFile");
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                public void onSuccess(Void result) {
                    Log.i(TAG, "Start share url files, join file share successfully!");
                    shareUrlFile(url, fileType, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share url files failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }

                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }
            });
        } else {
            shareUrlFile(url, fileType, callback);
        }
    }

    /**
     * Session check and file-share join, then the session's existing files are shared.
     */
    public void startShareExistedFiles(final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareExistedFiles");
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                public void onSuccess(Void result) {
                    Log.i(TAG, "Start share existed files, join file share successfully!");
                    shareExistedFiles(callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share existed files failed, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }

                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }
            });
        } else {
            shareExistedFiles(callback);
        }
    }

    /**
     * Session check and file-share join, then the listed binder files are shared.
     */
    public void startShareBinderFiles(final String binderId, final List<BinderFile> pages, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareBinderFiles");
        if (getSessionCore() == null) {
            Log.e(TAG, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                public void onSuccess(Void result) {
                    Log.i(TAG, "Start share binder files, join file share successfully!");
                    shareBinderFiles(binderId, pages, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share binder files failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }

                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }
            });
        } else {
            shareBinderFiles(binderId, pages, callback);
        }
    }

    /**
     * The private share helpers need filePresentingProvider to be set, which the startShare
     * methods ensure first. On success the caller is told before the file-share-started event is
     * posted.
     */
    private void shareExistedFiles(final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareExistedFile(new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareExistedFiles, for a URL file.
     */
    private void shareUrlFile(String url, String fileType, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareUrlFile(url, fileType, new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareExistedFiles, for a whiteboard of the given size.
     */
    private void shareWhiteBoard(long width, long height, String fileName, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareWhiteBoard(width, height, fileName, new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareExistedFiles; the file is added through addFile.
     */
    private void shareFile(String filePath, final ApiCallback<Void> callback) {
        getFilePresentingProvider().addFile(filePath, new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareExistedFiles, for a video file.
     */
    private void shareVideoFile(String filePath, String fileType, long width, long height, String backupFilePath, String thumnbailFilePath, long duration, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareVideoFile(filePath, fileType, width, height, backupFilePath, thumnbailFilePath, duration, new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareExistedFiles, for binder files.
     */
    private void shareBinderFiles(String binderId, List<BinderFile> pages, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareBinderFiles(binderId, pages, new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareExistedFiles, for a web note.
     */
    private void shareWebNote(String fileLocalPath, String fileName, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareWebNote(fileLocalPath, fileName, new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareExistedFiles, for a geo location.
     */
    private void shareGeoLocation(String placeId, String placeName, long longitude, long latitude, String snapShotUrl, Map<String, String> mapUrls, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareGeoLocation(placeId, placeName, longitude, latitude, snapShotUrl, mapUrls, new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareExistedFiles, for agent files.
     */
    private void shareAgentFiles(XeAgent fromAgent, Entry entry, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareAgentFiles(fromAgent, entry, new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Ends file presenting as presenter. Without a provider it completes at once.
     */
    public void endFilePresenting(final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        getFilePresentingProvider().endShare(new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                // The provider is cleared only after the end succeeds, or on code 260; other
                // failures keep it, so file sharing still counts as joined.
                filePresentingProvider = null;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (error.getErrorCode() == 260) {
                    filePresentingProvider = null;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onFailed(error);
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }
        });
    }

    /**
     * Leaves file presenting as a viewer; 260 counts as completed.
     */
    public void quitFileShare(final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        getFilePresentingProvider().quitShare(new ApiCallback<Void>() {
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (error.getErrorCode() == 260) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }
        });

        // Cleared as soon as the request is sent, like quitScreenShare, so a following join is not
        // stopped by the already-joined check.
        filePresentingProvider = null;
    }

    /**
     * Joins file presenting once per session: 274 without a session, and immediate completion when
     * a provider already exists.
     */
    public void joinFileShare(final ApiCallback<Void> callback) {
        Log.d(TAG, "joinFileShare start");
        if (getSessionCore() == null) {
            Log.e(TAG, "Join file presenting failed for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() != null) {
            Log.w(TAG, "Join file presenting failed for has joined file presenting already!");
            getSessionCore().postServerLog(TAG, "joinFileShare start, filePresentingProvider isn't null");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            // When presenting stops, the provider is cleared and a file-share-stopped event is
            // posted.
            getSessionCore().joinFilePresenting(new FilePresentingProvider.OnFilePresentingEventListener() {
                @Override
                public void onFilePresentingStopped(FilePresentingProvider filePresentingProvider) {
                    LiveMeetManager.this.filePresentingProvider = null;
                    MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStopped));
                }
            }, new ApiCallback<FilePresentingProvider>() {
                public void onSuccess(FilePresentingProvider filePresentingProvider) {
                    Log.i(TAG, "Join file presenting successfully!");

                    // The provider is stored before the caller is told, so the share helpers
                    // called from the callback find it.
                    LiveMeetManager.this.filePresentingProvider = (MxFilePresentingProvider) filePresentingProvider;
                    LiveMeetManager.this.filePresentingProvider.setOnIFilePresentingEventListener(filePresentingEventListener);
                    // Annotation tool changes are forwarded through annotationToolListener.
                    filePresentingProvider.getToolProvider().setOnToolsEventListener(annotationToolListener);

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Join file presenting failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }

                @Override
                public void onCompleted(FilePresentingProvider filePresentingProvider) {
                    onSuccess(filePresentingProvider);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins a started file share as a viewer. A presenter is refused with onFailed(null), so
     * callbacks here must handle a null error. Any joined screen share is quit first.
     */
    public void checkToJoinFileShare(final ApiCallback<Void> callback) {
        Log.d(TAG, "checkToJoinFileShare");
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit screenshare firstly");
            quitScreenShare(null);
        }

        joinFileShare(new ApiCallback<Void>() {
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "joinFileShare completed");
                if (callback != null) {
                    callback.onCompleted(aVoid);
                }

                // The file-share-started event follows the callback, as in the share helpers.
                postFileShareEvent();
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "joinScreenShare onFailed error=" + error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }
        });
    }

    private void postFileShareEvent() {
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStarted));
    }

    /**
     * Joins a started screen share as a viewer; a presenter returns at once. Any joined file share
     * is quit first.
     */
    public void checkToJoinScreenShare() {
        Log.d(TAG, "checkToJoinScreenShare");
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join screenshare");
            return;
        }

        if (getFilePresentingProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit filepresenting firstly");
            quitFileShare(null);
        }

        joinScreenShare(new ApiCallback<Void>() {
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "joinScreenShare completed");
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "joinScreenShare Failed error=" + error.toString());
            }

            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }
        });
    }

    /**
     * Detaches the render view even when there is no session or video provider; the rest runs only
     * when both exist.
     */
    public void leaveVideo() {
        if (videoScreenView != null) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }
        if (getSessionCore() == null) {
            Log.e(TAG, "leaveVideo,  mSessionProvider is null");
            return;
        }
        if (this.getVideoProvider() == null) {
            Log.e(TAG, "leaveVideo failed for video provider is already null!");
            return;
        }
        // The quit result is not awaited: the provider is dropped and the status set to Left right
        // after quitVideo is sent.
        videoStatus = VideoStatus.VideoStatusLeaving;
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.quitVideo(null);
        }

        this.videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;
        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }
        // Own video is marked off, and a join-status event with FALSE tells the UI that video is
        // gone.
        myVideoStarted = false;
        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onVideoJoinStatus);
        event.param1 = Boolean.FALSE;
        MxMeetBusProvider.post(event);
    }

    /**
     * Joins the video component into the shared render view; 274 without a session, and immediate
     * completion when a provider already exists.
     */
    public void joinVideo(final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            Log.e(TAG, "Session not joined, join video failed!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (!isVideoSessionJoined()) {
            // The view is created once and kept between joins until leaveVideo or resetSession
            // detaches it.
            if (videoScreenView == null) {
                videoScreenView = new MXMainScreenView(ApplicationDelegate.getContext());
            }

            try {
                Log.d(TAG, "joinVideo...");
                // Joining lasts until the result; a failure or a thrown exception sets the status
                // back to Unspecified.
                videoStatus = VideoStatus.VideoStatusJoining;
                getSessionCore().joinVideo(videoScreenView, new ApiCallback<VideoProvider>() {
                    public void onSuccess(VideoProvider videoProvider) {
                        Log.d(TAG, "joinVideo successfully!");
                        videoStatus = VideoStatus.VideoStatusJoined;
                        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
                            MXUICustomizer.getOnVideoStatusChangeListener().onVideoJoined();
                        }
                        // The provider is stored after onVideoJoined fires, so
                        // isVideoSessionJoined() is still false inside that listener.
                        LiveMeetManager.this.videoProvider = (MxVideoProvider) videoProvider;
                        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onVideoJoinStatus);
                        event.param1 = Boolean.TRUE;
                        MxMeetBusProvider.post(event);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.i(TAG, "joinVideo failed!");
                        videoStatus = VideoStatus.VideoStatusUnspecified;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }

                    @Override
                    public void onCompleted(VideoProvider videoProvider) {
                        onSuccess(videoProvider);
                    }
                });
            } catch (Exception exception) {
                videoStatus = VideoStatus.VideoStatusUnspecified;
                exception.printStackTrace();
            }
        } else if (callback != null) {
            // Already joined: completes at once.
            callback.onCompleted(null);
        }
    }

    /**
     * Joins chat once per session; a second call is logged and ignored while chatProvider is set.
     */
    public void joinChat() {
        if (getSessionCore() == null) {
            Log.e(TAG, "Session not joined and join chat failed!");
            return;
        }

        if (chatProvider != null) {
            Log.e(TAG, "Already joined chat and join chat failed!");
            return;
        }

        try {
            getSessionCore().joinChat(new ChatProvider.OnChatEventListener() {
                @Override
                public void onReceiveMessages(ChatProvider chatProvider, List<ChatMessage> messages) {
                    // Counts messages whose sender is another participant. Example: a batch of
                    // three with one from this user adds 2.
                    if (messages != null) {
                        for (ChatMessage message : messages) {
                            Participant participant = message.getSender();
                            if (participant != null && !participant.isMyself()) {
                                unreadMessageCount.incrementAndGet();
                            }
                        }
                    }

                    // The whole batch, including this user's messages, is posted for the UI.
                    MxMeetBusProvider.MeetChatEvent event = new MxMeetBusProvider.MeetChatEvent(MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated);
                    event.param1 = messages;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onDeleteMessages(ChatProvider chatProvider, List<ChatMessage> list) {
                    MxMeetBusProvider.MeetChatEvent event = new MxMeetBusProvider.MeetChatEvent(MxMeetBusProvider.MeetChatEvent.Callback_onMessagesDeleted);
                    event.param1 = list;
                    MxMeetBusProvider.post(event);
                }
            }, new ApiCallback<ChatProvider>() {
                // Stored only on success; after a failure a later joinChat call tries again.
                public void onSuccess(ChatProvider object) {
                    Log.i(TAG, "Join chat successfully!");
                    chatProvider = object;
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Join chat failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }

                @Override
                public void onCompleted(ChatProvider chatProvider) {
                    onSuccess(chatProvider);
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public MXMainScreenView getVideoScreenView() {
        return videoScreenView;
    }

    public VoipProvider getVoipProvider() {
        return voipProvider;
    }

    public boolean isVideoSessionJoining() {
        return videoStatus == VideoStatus.VideoStatusJoining;
    }

    /**
     * Based only on the provider, not on videoStatus, so it is false while a join is still in
     * progress.
     */
    public boolean isVideoSessionJoined() {
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads the session's component state, not whether this device has joined the share.
     */
    public boolean isFileSharingStarted() {
        if (getSessionCore() == null) {
            return false;
        }

        return getSessionCore().isComponentStarted(MxSession.ComponentType.FilePresenting);
    }

    /**
     * A presenter without a local provider gets false even if the session reports the component
     * started; everyone else gets the session's component state.
     */
    public boolean isScreenSharingStarted() {
        MxSessionCoreImpl sessionProvider = getSessionCore();
        if (sessionProvider == null) {
            return false;
        }

        if (isPresenter() && getScreenShareProvider() == null) {
            Log.d(TAG, "isScreenSharingStarted, false as ScreenShareProvider does not exist");
            return false;
        } else {
            return sessionProvider.isComponentStarted(MxSession.ComponentType.ScreenShare);
        }
    }

    private MxVideoProvider videoProvider;

    public boolean isAudioConfReady() {
        if (this.getSessionCore() == null) {
            Log.w(TAG, "isAudioConfReady return false for session provider is null!");
            return false;
        } else {
            return this.getSessionCore().isAudioConfReady();
        }
    }

    /**
     * Posts requests only; joining or leaving video is up to the event's subscribers.
     */
    private void checkVideoState() {
        Log.d(TAG, "checkToJoinOrLeaveVideo");
        if (isOtherVideoStarted()) {
            // Others have video on: ask the UI to join, unless video is already joined or joining.
            if (!isVideoSessionJoined() && !isVideoSessionJoining()) {
                MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onRequireToJoinVideo);
                event.roster = null;
                MxMeetBusProvider.post(event);
            }
        } else if (!isMyVideoStarted()) {
            // Nobody has video on, including this user: ask the UI to leave if video is joined. If
            // own video is on, nothing is posted.
            Log.w(TAG, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
            if (isVideoSessionJoined()) {
                MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onRequireToLeaveVideo);
                event.roster = null;
                MxMeetBusProvider.post(event);
            }
        } else {
            Log.w(TAG, "checkToJoinOrLeaveVideo my video is started");
        }
    }

    public List<EntityBase> getAllPages() {
        if (this.getSessionCore() == null) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            return null;
        } else {
            return this.getSessionCore().getAllPages();
        }
    }

    public List<BinderFile> getAllFiles() {
        if (this.getSessionCore() == null) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            return null;
        } else {
            return this.getSessionCore().getAllFiles();
        }
    }

    public BinderObject getBinderObject() {
        if (this.getSessionCore() == null) {
            Log.w(TAG, "getBinderObject failed for session provider is null!");
            return null;
        } else {
            return this.getSessionCore().getBinderObject();
        }
    }

    public BinderPage getSharingPage() {
        if (getSessionCore() == null) {
            Log.w(TAG, "getSharingPage failed for session provider is null!");
            return null;
        }
        return getSessionCore().getSharingPage();
    }

    /**
     * Returns the value of the first cached tag named key, or defaultValue without a session,
     * binder or match. Example: tags [A=1, A=2] and key "A" give "1".
     */
    public String getTagValue(String key, String defaultValue) {
        if (getSessionCore() != null && getBinderObject() != null) {
            if (binderTags == null) {
                binderTags = getBinderObject().getTags();
            }
            List<BinderTag> tags = binderTags;
            if (tags != null) {
                for (BinderTag tag : tags) {
                    if (tag.getName().equals(key)) {
                        return tag.getValue();
                    }
                }
            }
        }
        return defaultValue;
    }

    public boolean isAudioStarted() {
        if (this.getSessionCore() == null)
            return false;
        return this.getSessionCore().isComponentStarted(MxSession.ComponentType.Audio);
    }

    /**
     * Gives "" when there is no session; callers compare it with ids and keys as a plain string.
     */
    public String getMeetId() {
        if (getSessionCore() == null) {
            return "";
        }
        return getSessionCore().getSessionId();
    }

    /**
     * Joins the domain and the session id with a slash, as "<domain>/<sessionId>"; null without a
     * session.
     */
    public String getMeetUrl() {
        if (this.getSessionCore() == null) {
            Log.e(TAG, "getMeetUrl failed for session provider is null!");
            return null;
        } else {
            return String.format("%s/%s", ApplicationDelegate.getInstance().getDomainUrl(), this.getSessionCore().getSessionId());
        }
    }

    /**
     * Gives STOPPED when there is no session.
     */
    public MxSessionProvider.MxRecordingStatus getMxRecordingStatus() {
        if (getSessionCore() == null) {
            return MxSessionProvider.MxRecordingStatus.STOPPED;
        }
        return getSessionCore().getMxRecordingStatus();
    }

    /**
     * Joins VoIP: fails with error 1 without a session, and reports success at once when a VoIP
     * provider already exists.
     */
    public void joinAudio(boolean muteOn, boolean speakerOn, final OnAudioAutoJoinCallback callback) {
        if (getSessionCore() == null) {
            Log.e(TAG, "Not in session, joinAudio failed!");
            if (callback != null) {
                callback.onAudioAutoJoinFailed(SessionErrorImp.getError(1));
            }
            return;
        }

        if (getVoipProvider() != null) {
            Log.e(TAG, "Already joined voip, join voip failed!");
            if (callback != null) {
                callback.onAudioAutoJoined();
            }
            return;
        }
        Log.i(TAG, "joinAudio");

        try {
            getSessionCore().joinAudioWithVoip(muteOn, new VoipProvider.OnVoipEventListener() {
                // A dropped connection clears the provider and posts onAudioLeft with the error.
                @Override
                public void onVoipDisconnected(VoipProvider voipProvider, SessionError error) {
                    Log.e(TAG, "onAudioLeft and error is " + error);
                    LiveMeetManager.this.voipProvider = null;
                    MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioLeft);
                    event.param1 = error;
                    MxMeetBusProvider.post(event);
                }

                // Speaking toasts are suppressed while an MX audio or PBX call is active.
                @Override
                public void onActiveSpeakers(VoipProvider provider, List<Participant> participants) {
                    if (isInCall()) {
                        return;
                    }
                    showSpeakingToast(participants);
                }

                // Each entry replaces the stored data for that participant id; the bus event is
                // posted only for a non-empty list.
                @Override
                public void onVoipQualityUpdated(VoipProvider voipProvider, List<VoipProvider.VoipQualityData> voipQualityDataList) {
                    for (VoipProvider.VoipQualityData qualityData : voipQualityDataList) {
                        voipQualityMap.put(qualityData.participant.getParticipantId(), qualityData);
                    }

                    if (voipQualityDataList != null && !voipQualityDataList.isEmpty()) {
                        MxMeetBusProvider.AudioEvent audioEvent = new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioQualityUpdated);
                        audioEvent.setTag(voipQualityDataList);
                        MxMeetBusProvider.post(audioEvent);
                    }
                }

                // A reconnect is posted as onAudioReconnecting, and a connect as onAudioJoined.
                @Override
                public void onVoipConnecting(VoipProvider voipProvider) {
                    MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioReconnecting);
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onVoipConnected(VoipProvider provider) {
                    MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioJoined);
                    MxMeetBusProvider.post(event);
                }
            }, new ApiCallback<VoipProvider>() {
                public void onSuccess(VoipProvider voipProvider) {
                    // Clears the per-meet auto-join flag so a later audio leave does not cause
                    // another automatic join.
                    resetAudioFlag();
                    LiveMeetManager.this.voipProvider = (MxVoipProvider) voipProvider;
                    MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioJoined);
                    MxMeetBusProvider.post(event);

                    // The controller for this meet is looked up by meet id; its config decides
                    // proximity monitoring.
                    MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().
                            getObject(getMeetId(), "MeetSessionController");
                    // Any previous audio manager is stopped before the new one replaces it.
                    if (audioManager != null) {
                        audioManager.stop();
                    }
                    Context context = ApplicationDelegate.getContext();
                    audioManager = new MXAudioManager(context, true, AndroidUtils.hasTelephony(context));
                    // Without a controller, proximity monitoring is on by default.
                    if (sessionController == null || sessionController.getMeetSessionConfig().isProximityMonitoringEnabled()) {
                        audioManager.setSensorEventListener(LiveMeetManager.this);
                    }
                    // Starts the audio route with the speaker as requested; when it is off, the
                    // speaker is also forced off.
                    audioManager.start(speakerOn);
                    if (!speakerOn) {
                        audioManager.forceSpeakerOn(false);
                    }
                    if (callback != null) {
                        callback.onAudioAutoJoined();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinAudioWithVoip failed and error=" + error);
                    // A failed join also clears the auto-join flag, so it is not tried again
                    // automatically.
                    resetAudioFlag();
                    if (callback != null) {
                        callback.onAudioAutoJoinFailed(error);
                    }
                }

                @Override
                public void onCompleted(VoipProvider voipProvider) {
                    onSuccess(voipProvider);
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stops the audio manager first, then quits VoIP with the caller's callback; the provider is
     * cleared and onAudioLeft posted without waiting. With no provider it completes at once.
     */
    public void leaveAudio(final ApiCallback<Void> callback) {
        Log.i(TAG, "leaveAudio");
        postMeetLog("leaveAudio callback=" + callback);
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }

        VoipProvider voipProvider = getVoipProvider();
        if (voipProvider != null) {
            voipProvider.quitVoip(callback);
            this.voipProvider = null;
            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioLeft));
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * muteAll, mutePeers and unmutePeers fail with 259 when there is no session.
     */
    public void muteAll(final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            Log.w(TAG, "muteAll failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }

        this.getSessionCore().muteAllPeers(callback);
    }

    public void mutePeers(List<Participant> peers, final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            Log.w(TAG, "mutePeers failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }

        this.getSessionCore().mutePeers(peers, callback);
    }

    public void unmutePeers(List<Participant> peers, final ApiCallback<Void> callback) {
        if (getSessionCore() == null) {
            Log.w(TAG, "unmutePeers failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }

        this.getSessionCore().unmutePeers(peers, callback);
    }

    /**
     * Reclaim role of Host
     *
     * @param callback
     */
    public void reclaimHost(final ApiCallback<Void> callback) {
        // Fails with 274 without a session; otherwise the session core handles the request.
        if (getSessionCore() == null) {
            Log.e(TAG, "reclaimHost failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        getSessionCore().reclaimHost(callback);
    }

    /**
     * Needs joined video: 274 without a session and 1296 without a video provider.
     */
    public void turnOnMyVideo(final CameraCapture.VideoCaptureSource captureSource, final ApiCallback<Void> callback) {
        Log.i(TAG, "turnOnMyVideo begin");
        if (getSessionCore() == null) {
            Log.e(TAG, "turnOnMyVideo,  mSessionProvider is null");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "Has not joined video yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }

        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            // On success an own-video-on status event is posted before the caller is told.
            videoProvider.getCameraCapture().switchOnCamera(captureSource, new ApiCallback<Void>() {
                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo successfully!");
                    MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onMyVideoStatus);
                    event.param1 = Boolean.TRUE;
                    MxMeetBusProvider.post(event);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "turnOnMyVideo failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    // Undoes the flag that was set true optimistically below.
                    myVideoStarted = false;
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }

                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }
            });
            // Set as soon as the camera switch is requested, before its result.
            myVideoStarted = true;
        }
    }

    public void startVideo(final int cameraId, final ApiCallback<Void> callback) {
        // -1 fails with code 2 and a server log. Any other id is used as the ordinal of
        // VideoCaptureSource, so it must be in that enum's range.
        if (cameraId == -1) {
            postMeetLog("<cameraId> invalid!");
            if (callback != null) {
                callback.onFailed(new SessionError() {
                    @Override
                    public int getErrorCode() {
                        return 2;
                    }

                    @Override
                    public String getErrorMessage() {
                        return "<cameraId> invalid!";
                    }
                });
            }
            return;
        }

        // Already joined: turns on the camera directly, with a logging callback when none is
        // given.
        if (isVideoSessionJoined()) {
            turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId], callback == null ? new ApiCallback<Void>() {
                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo(), success");
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                }

                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }
            } : callback);
        } else {
            // Not joined: joins video first and turns on the camera only after the join succeeds;
            // a join failure goes to the caller's callback.
            final ApiCallback<Void> pendingCallback = callback;
            joinVideo(new ApiCallback<Void>() {
                public void onSuccess(Void aVoid) {
                    turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId], pendingCallback == null ? new ApiCallback<Void>() {
                        public void onSuccess(Void aVoid) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                        }

                        @Override
                        public void onCompleted(Void aVoid) {
                            onSuccess(aVoid);
                        }
                    } : pendingCallback);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinVideo(), errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    if (pendingCallback != null) {
                        pendingCallback.onFailed(error);
                    }
                }

                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }
            });
        }
    }

    /**
     * Without a session (274) or video provider (1296) it only marks own video off and reports the
     * failure.
     */
    public void turnOffMyVideo(final ApiCallback<Void> callback) {
        Log.i(TAG, "turnOffMyVideo begin");
        if (getSessionCore() == null) {
            Log.e(TAG, "turnOffMyVideo, mSessionProvider is null");
            myVideoStarted = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "turnOffMyVideo, Has not joined video yet!");
            myVideoStarted = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }

        // Own video is marked off and the status event posted right after switchOffCamera is
        // requested, without waiting for its result.
        this.getVideoProvider().getCameraCapture().switchOffCamera(callback);
        myVideoStarted = false;
        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onMyVideoStatus);
        event.param1 = Boolean.FALSE;
        MxMeetBusProvider.post(event);
        Log.i(TAG, "turnOffMyVideo successfully!");
    }

    public Bitmap getMonitorBitmap() {
        if (this.getSessionCore() == null) {
            Log.w(TAG, "getMonitorBitmap failed for session provider is null!");
            return null;
        } else {
            return this.getSessionCore().getMonitorBitmap();
        }
    }

    /**
     * Leaves, or ends, without forcing.
     */
    public void leaveOrEndMeet(final ApiCallback<Void> callback) {
        leaveOrEndMeet(false, callback);
    }

    /**
     * The host ends the meet for everyone; another user force-ends only when force is set and
     * otherwise leaves. With no meet in progress it completes at once.
     */
    public void leaveOrEndMeet(boolean force, final ApiCallback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: forceEnd={}", force);
        if (isMeetInProgress()) {
            if (LiveMeetManager.getInst().isHost()) {
                endMeet(callback);
            } else {
                if (force) {
                    forceEndMeet(callback);
                } else {
                    leaveMeet(callback);
                }
            }
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }

            Log.w(TAG, "leaveOrEndMeet failed for no meet in progress");
        }
    }

    /**
     * Without a meet in progress it returns and the callback is not called.
     */
    private void forceEndMeet(final ApiCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.w(TAG, "forceEndMeet: the meet is not in progress.");
            return;
        }

        Log.i(TAG, "forceEndMeet");
        LiveMeetManager.getInst().getSessionCore().forceEndSession(new ApiCallback<Void>() {
            public void onSuccess(Void object) {
                Log.i(TAG, "End meet successfully!");

                // A PBX call session is logged as ENDED before the meet-ended event is posted.
                MeetCall meetCall = PBXCallManager.getInstance().getCallSession();
                if (meetCall instanceof com.belrazo.sdk2.meet.binder.CallSession) {
                    com.belrazo.sdk2.meet.model.Call call = ((com.belrazo.sdk2.meet.binder.CallSession) meetCall).getCall();
                    com.belrazo.sdk2.meet.binder.CallSession.updateCallLog(call, CallStatus.ENDED, null);
                }

                MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded));
                if (callback != null) {
                    callback.onCompleted(null);
                }

                // Runs after the callback; the session is reset only on success, and a failed end
                // leaves it in place.
                resetSession();
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "End meet failed and error code is "
                        + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }
        });
    }

    /**
     * Without a meet in progress it returns and the callback is not called.
     */
    private void leaveMeet(final ApiCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.e(TAG, "Leave meet failed, meet not in progress");
            return;
        }

        Log.i(TAG, "Leave meet begin");
        // Both results reset the session, post the meet-ended event and report completion, so a
        // failed quit looks like a successful leave.
        getSessionCore().quitSession(new ApiCallback<Void>() {
            public void onSuccess(Void object) {
                resetSession();
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded));
                Log.i(TAG, "Leave meet successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                resetSession();
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded));
                Log.i(TAG, "Leave meet failed and error is " + error);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }
        });
    }

    /**
     * Only the host may end; anyone else returns and the callback is not called.
     */
    private void endMeet(final ApiCallback<Void> callback) {
        if (!isHost()) {
            Log.e(TAG, "end meet failed for no meet in progress or is not host");
            return;
        }

        Log.i(TAG, "End meet begin");
        this.forceEndMeet(callback);
    }

    /**
     * @return true if there is meet start and I am host, otherwise false
     */
    public boolean isHost() {
        // False without a session.
        if (getSessionCore() == null)
            return false;
        return getSessionCore().isHost();
    }

    public boolean isAttendee() {
        if (getSessionCore() == null) {
            Log.e(TAG, "isAttendee failed for session provider is null!");
            return false;
        } else {
            return this.getSessionCore().isAttendee();
        }
    }

    /**
     * True only when there is a session, branding enables meet telephony, the session has call-in
     * numbers and this user is not yet called in.
     */
    public boolean hasTelephony() {
        if (this.getSessionCore() == null) {
            Log.e(TAG, "Session not joined, hasTelephony failed!");
            return false;
        }
        boolean isTelephonyEnabled = Branding.getInstance().hasMeetTelephony();
        Log.i(TAG, "telephony feature is enabled? " + isTelephonyEnabled);
        if (!isTelephonyEnabled) {
            return false;
        }
        // An empty number list gives false.
        if (this.getSessionCore().getTelephonyCallinNumbers().size() <= 0) {
            Log.w(TAG, "No telephone numbers!");
            return false;
        }
        Log.i(TAG, "telephony status:" + this.getSessionCore().getMyself().getCallInStatus());

        return this.getSessionCore().getMyself().getCallInStatus() == Participant.CallInStatus.None;
    }

    public List<MxSession.PhoneNumberInfo> getTelephonyCallinNumbers() {
        if (getSessionCore() == null) {
            return new ArrayList<>();
        }
        return getSessionCore().getTelephonyCallinNumbers();
    }

    public void sendDtmfCode(char code) {
        if (getSessionCore() != null) {
            getSessionCore().sendDtmfCode(code);
        } else {
            Log.w(TAG, "sendDtmfCode: session provider is invalid");
        }
    }

    public void setPresenterTo(SessionRoster roster) {
        if (this.getSessionCore() == null) {
            Log.w(TAG, "setPresenterTo failed for session provider is null!");
        } else {
            Log.i(TAG, "set presenter to " + roster);
            getSessionCore().setPresenterTo(roster);
        }
    }

    public void setHostTo(Participant participant) {
        if (this.getSessionCore() == null) {
            Log.e(TAG, "setHostTo failed for session provider is null!");
        } else {
            Log.i(TAG, "set host to " + participant);
            getSessionCore().setHostTo(participant);
        }
    }

    /**
     * Keeps a reference to the caller's object. resetAudioFlag and resetVideoFlag change its
     * fields, and resetSession drops it.
     */
    public void setMeetFlags(MXUIFeatureCustomizeConfigure.MeetFlags mMeetFlags) {
        Log.i(TAG, "setMeetFlags(), flags={}", mMeetFlags);
        meetFlags = mMeetFlags;
    }

    /**
     * Attendees without video permission never auto-start video. isAttendee is false without a
     * session, so the requested value is used then.
     */
    public void setMeetFlags(boolean autoJoinVOIP, boolean autoStartVideo) {
        MXUIFeatureCustomizeConfigure.MeetFlags flags = new MXUIFeatureCustomizeConfigure.MeetFlags();
        flags.autoJoinVOIP = autoJoinVOIP;
        if (getInst().isAttendee() && !MXUIFeatureConfig.hasVideoForAttendee()) {
            flags.autoStartVideo = false;
        } else {
            flags.autoStartVideo = autoStartVideo;
        }
        getInst().setMeetFlags(flags);
    }

    /**
     * Null means the global config decides auto-join and auto-start.
     */
    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;

    /**
     * Writes one tag whose value is "true" or "false"; the result is only logged.
     */
    public void setTag(String tagKey, boolean tagValue) {
        if (getSessionCore() == null) {
            Log.w(TAG, "setTag: no session provider!!");
            return;
        }
        if (StringUtils.isEmpty(tagKey)) {
            Log.w(TAG, "setTag: key must not be empty!");
            return;
        }

        BinderObject binder = getSessionCore().getBinderObject();
        BinderInteractor interactor = new BinderInteractorImpl(binder);

        HashMap<String, String> tags = new HashMap<>();
        String sValue = Boolean.toString(tagValue);
        tags.put(tagKey, sValue);

        interactor.createTags(tags, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void object) {
                Log.i(TAG, "onCompleted: set tag successfully.");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "set tag failed. errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Turns the local tag flags into binder tags, sending only the flags not left at 2; with no
     * such flags nothing is sent. Results are ignored.
     */
    public void updateMeetTags() {
        if (getSessionCore() == null) {
            return;
        }

        BinderObject binder = getSessionCore().getBinderObject();
        BinderInteractor interactor = new BinderInteractorImpl(binder);
        MXUIMeetTagConfig.MeetTagsFlags meetTagsFlags = MXUIMeetTagConfig.getInstance().getLocalMeetTagFlags();
        HashMap<String, String> tags = new HashMap<>();

        // a flag value of 2 means the tag is left unchanged
        if (meetTagsFlags.hasSharingFiles != 2) {
            // For these tags a flag of 1 writes "1" and 0 writes "0".
            tags.put("MEET_WITHOUT_SHARE_FILE",
                    meetTagsFlags.hasSharingFiles == 1 ? "1" : "0");
        }
        if (meetTagsFlags.hasSharing != 2) {
            tags.put("MEET_WITHOUT_SHARING",
                    meetTagsFlags.hasSharing == 1 ? "1" : "0");
        }
        if (meetTagsFlags.enableAttendeeAnnotate != 2) {
            tags.put("MEET_ATTENDEE_WITHOUT_ANNOTATE",
                    meetTagsFlags.enableAttendeeAnnotate == 1 ? "1" : "0");
        }
        if (meetTagsFlags.hasInviteParticipants != 2) {
            tags.put("MEET_WITHOUT_INVITE",
                    meetTagsFlags.hasInviteParticipants == 1 ? "1" : "0");
        }
        if (meetTagsFlags.hasVideo != 2) {
            tags.put("MEET_WITHOUT_VIDEO",
                    meetTagsFlags.hasVideo == 1 ? "1" : "0");
        }
        if (meetTagsFlags.hasAudio != 2) {
            tags.put("MEET_WITHOUT_AUDIO",
                    meetTagsFlags.hasAudio == 1 ? "1" : "0");
        }
        if (meetTagsFlags.hasInviteForAttendee != 2) {
            tags.put("MEET_ATTENDEE_WITHOUT_INVITE",
                    meetTagsFlags.hasInviteForAttendee == 1 ? "1" : "0");
        }
        // Here the mapping is inverted: a flag of 0 writes "1" and 1 writes "0". The same holds
        // for auto-join audio, attendee mute-on-entry and the two unmute-all tags.
        if (meetTagsFlags.participantPanelDisabled != 2) {
            tags.put("MEET_WITHOUT_PARTICIPANT",
                    meetTagsFlags.participantPanelDisabled == 0 ? "1" : "0");
        }
        if (meetTagsFlags.hasAutoJoinMeet != 2) {
            tags.put("MEET_AUTO_JOIN_AUDIO",
                    meetTagsFlags.hasAutoJoinMeet == 0 ? "1" : "0");
        }
        if (meetTagsFlags.hasUnmuteForAttendee != 2) {
            tags.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE",
                    meetTagsFlags.hasUnmuteForAttendee == 1 ? "1" : "0");
        }
        if (meetTagsFlags.attendeeJoinMeetMuted != 2) {
            tags.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY",
                    meetTagsFlags.attendeeJoinMeetMuted == 0 ? "1" : "0");
        }
        if (meetTagsFlags.hasVideoForAttendee != 2) {
            tags.put("MEET_ATTENDEE_WITHOUT_VIDEO",
                    meetTagsFlags.hasVideoForAttendee == 1 ? "1" : "0");
        }
        if (meetTagsFlags.unMuteAttendeeForHost != 2) {
            tags.put("MEET_HOST_ENABLE_UNMUTE_ALL",
                    meetTagsFlags.unMuteAttendeeForHost == 0 ? "1" : "0");
        }
        if (meetTagsFlags.unMuteAttendeeForPresenter != 2) {
            tags.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL",
                    meetTagsFlags.unMuteAttendeeForPresenter == 0 ? "1" : "0");
        }

        // No request is made when every flag was 2.
        if (tags.size() > 0) {
            interactor.createTags(tags, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void object) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * The single access point for the session core; it may return null.
     */
    private MxSessionCoreImpl getSessionCore() {
        return sessionCore;
    }

    /**
     * Passed to MxSessionManager with each start or join, so it receives roster, component,
     * recording and connection events of the session.
     */
    private MxSession.OnSessionEventListener sessionEventListenerSdk = new MxSession.OnSessionEventListener() {
        // Posts the roster-enter event, checks video state and toasts the join, then may notify
        // the SDK's users-invited listener.
        @Override
        public void onParticipantJoined(MxSession mxSession, Participant participant) {
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + participant.getParticipantId());
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterEnter);
            SessionRoster roster = (SessionRoster) participant;
            event.roster = roster;
            MxMeetBusProvider.post(event);

            checkVideoState();
            notifyRosterJoined(roster);
            // inform the onUsersInvitedEventListener if the invitees joined.
            if (participant != null) {
                // return directly if uniqueID is null. For some case unique ID couldn't be found.
                if (TextUtils.isEmpty(roster.getIdentifyId())) {
                    // A joiner without an identify id is not reported to the invited listener.
                    return;
                }

                // When invites were recorded, only joiners listed under their org, or under
                // key_no_org when they have no org, are reported. When none were recorded, any
                // joiner with an id is reported.
                if (invitedOrgUsers != null && !invitedOrgUsers.isEmpty()) {
                    String orgId = TextUtils.isEmpty(roster.getOrgId()) ? "key_no_org" : roster.getOrgId();
                    List<String> uniqueIdList = invitedOrgUsers.get(orgId);
                    if (uniqueIdList == null || !uniqueIdList.contains(roster.getIdentifyId())) {
                        // not an invited user.
                        return;
                    }
                }

                // The MeetSession object is looked up by meet id; the listener gets a one-element
                // list wrapping the roster.
                MeetSession meetSession = (MeetSession) ActionListenerManager.getInstance().
                        getObject(getMeetId(), "MeetSession");

                if (meetSession != null) {
                    MeetSessionImpl meetSessionImpl = (MeetSessionImpl) meetSession;
                    if (meetSessionImpl.getOnUsersInvitedEventListener() != null) {
                        UserImpl user = new UserImpl(roster);
                        meetSessionImpl.getOnUsersInvitedEventListener().onEvent(Arrays.<User>asList(user));
                    }
                }
            }
        }

        // Posts the roster-left event, checks video state and toasts the departure.
        @Override
        public void onParticipantLeft(MxSession mxSession, Participant participant) {
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterLeft);
            SessionRoster roster = (SessionRoster) participant;
            event.roster = roster;
            MxMeetBusProvider.post(event);

            checkVideoState();
            notifyRosterLeft(roster);
        }

        // Posts the update, checks video state, refreshes the role shown in the video view, and
        // toasts audio changes.
        @Override
        public void onParticipantUpdated(MxSession mxSession, Participant participant) {
            Log.d("mSessionEventsListener", "onRosterUpdate RosterID=" + participant.getParticipantId()
                    + ", the audio status is " + participant.getVoipStatus());
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterUpdated);
            SessionRoster roster = (SessionRoster) participant;
            event.roster = roster;
            MxMeetBusProvider.post(event);

            checkVideoState();
            if (getVideoScreenView() != null) {
                getVideoScreenView().updateRoleInfo(roster);
            }

            // When this user is in VoIP and has also called in by telephone, VoIP is left so only
            // the phone audio remains.
            if (participant.isMyself()) {
                if (participant.getVoipStatus() != Participant.VoipStatus.None
                        && participant.getCallInStatus() != Participant.CallInStatus.None) {
                    postMeetLog("Quit audio because of telephony joined");
                    LiveMeetManager.getInst().leaveAudio(null);
                }
            }

            showAudioStateToast(roster);
        }

        // A started share is joined as a viewer; the checkToJoin methods return at once for the
        // presenter.
        @Override
        public void onComponentStarted(MxSession mxSession, MxSession.ComponentType componentType) {
            if (componentType == MxSession.ComponentType.ScreenShare) {
                checkToJoinScreenShare();
            } else if (componentType == MxSession.ComponentType.FilePresenting) {
                checkToJoinFileShare(null);
            }
        }

        @Override
        public void onRecordingStatusChanged(MxSession mxSession, MxSession.RecordingStatus recordingStatus) {
            MxMeetBusProvider.MeetRecordEvent event = new MxMeetBusProvider.MeetRecordEvent(MxMeetBusProvider.MeetRecordEvent.Callback_onRecordingStatusUpdated);
            event.setTag(recordingStatus);
            MxMeetBusProvider.post(event);
        }

        // The ended event is posted before resetSession clears the session state.
        @Override
        public void onSessionEnded(MxSession object) {
            Log.d(TAG, "onSessionEnded");

            reconnecting = false;
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded));
            resetSession();
        }

        @Override
        public void onSessionLockStateChange(boolean isLocked) {
            MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onLockeStateChanged);
            event.param1 = isLocked;
            MxMeetBusProvider.post(event);
        }

        // A reconnect timeout leaves the meet; leaveMeet resets the session whatever the quit
        // result.
        @Override
        public void onSessionReconnectTimeout(MxSession mxSession) {
            reconnecting = false;
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onMeetReconnectTimeout));
            leaveMeet((ApiCallback<Void>) null);
        }

        // Hides the reconnecting view and rejoins a running screen share that has no local
        // provider.
        @Override
        public void onSessionReconnected(MxSession mxSession) {
            Log.i(TAG, "onSessionReconnected");

            reconnecting = false;
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onMeetReconnected));
            MeetFloatingViewMgr.getInstance().hideReconnectingView();
            if (isScreenSharingStarted() && getScreenShareProvider() == null) {
                checkToJoinScreenShare();
            }

            // Check the telephony call status
            SessionRoster myRoster = getMyRoster();
            // If this user is on the phone, no host is set, and this user owns the binder, the
            // host role is reclaimed.
            if (myRoster != null && myRoster.isInTelephonyChannel()) {
                SessionRoster hostRoster = LiveMeetManager.getInst().getHostRoster();
                if (hostRoster == null) {
                    BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
                    if (binderObject != null) {
                        UserObject owner = binderObject.getOwner();
                        if (owner != null && owner.isMyself()) {
                            reclaimHost(null);
                        }
                    }
                }
            }
        }

        // Marks the reconnect, posts the event and shows the reconnecting view on the floating
        // manager.
        @Override
        public void onSessionStartReconnecting(MxSession mxSession) {
            reconnecting = true;
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onMeetReconnecting));
            Log.w(TAG, "onSessionStartReconnecting");
            MeetFloatingViewMgr.getInstance().showReconnectingView();
        }
    };

    /**
     * the flag means we're reconnecting session.
     */
    private boolean reconnecting;

    /**
     * Attached to the session core after start or join; it handles elapsed time and expiry.
     */
    private MxSessionProvider.MxSessionEventListener sessionEventListener = new MxSessionProvider.MxSessionEventListener() {
        // The host is measured against its own maximum duration, everyone else against the meet
        // owner's duration value.
        @Override
        public void onSessionTimeElapsed(MxSession session, long timeElapse) {
            long maxDuration;
            if (!isHost()) {
                maxDuration = UserCapUtil.getMeetOwnerDurationValue();
            } else {
                maxDuration = UserCapUtil.getMeetDurationMax();
            }

            // A duration of 0 means there is no limit to check.
            if (maxDuration == 0) {
                return;
            }
            long remainedTime = maxDuration - timeElapse;
            if (isHost()) {
                // Warns the host once when 0 < remaining < 300000 ms. Example: max 3600000,
                // elapsed 3420000 leaves 180000, so the warning fires with MeetExpiredData(60, 3),
                // in whole minutes.
                if (!durationWarningSent && remainedTime > 0 && remainedTime < 300000) {
                    MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().
                            getObject(getMeetId(), "MeetSession");

                    if (meetSession != null
                            && meetSession.getOnMeetWillExpiredEventListener() != null) {
                        meetSession.getOnMeetWillExpiredEventListener().onEvent(
                                new MeetExpiredData(maxDuration / (60 * 1000), remainedTime / (60 * 1000)));
                    }

                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback().onMeetWillExpired(
                                getMeetId(),
                                remainedTime,
                                maxDuration);
                    }

                    durationWarningSent = true;
                }
            }
        }

        @Override
        public void onSessionUpToDate(MxSession session) {
            Log.d(TAG, "onSessionUpToDate");
        }

        // The expiry notice goes to the host only, once per meet, with the host's maximum
        // duration; the host then ends the meet. Other users do nothing here.
        @Override
        public void onSessionExpired(MxSession session) {
            if (isHost()) {
                if (!durationExpiredSent) {
                    long maxDuration = UserCapUtil.getMeetDurationMax();
                    MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().
                            getObject(getMeetId(), "MeetSession");

                    if (meetSession != null
                            && meetSession.getOnMeetExpiredEventListener() != null) {
                        // The int cast applies to maxDuration before it is divided by 60000.
                        meetSession.getOnMeetExpiredEventListener().onEvent(
                                (int) maxDuration / (60 * 1000));
                    }

                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback().onMeetExpired(getMeetId(), maxDuration);
                    }

                    durationExpiredSent = true;
                }
            }

            if (isHost()) {
                LiveMeetManager.getInst().endMeet(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        onSuccess(aVoid);
                    }

                    public void onSuccess(Void aVoid) {
                        Log.i(TAG, "End meet because of expiration successfully!");
                        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded));
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "End meet because of expiration failed and error code is "
                                + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            }
        }
    };

    /**
     * Turns host and presenter changes into roster events; attached after each start or join.
     */
    private MxSessionProvider.OnRosterRoleChangedListener rosterRoleListener = new MxSessionProvider.OnRosterRoleChangedListener() {
        @Override
        public void onHostChanged() {
            Log.d(TAG, "onHostChanged isHost=" + isHost());
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onHostChanged));
        }

        @Override
        public void onPresenterChanged() {
            Log.d(TAG, "onPresenterChanged isPresenter=" + isPresenter());
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetRosterEvent(MxMeetBusProvider.MeetRosterEvent.Callback_onPresenterChanged));
        }
    };

    /**
     * Forwards the file provider's annotation UI requests as MeetShareEvents, with the provider
     * and any details in param1 to param4.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener filePresentingEventListener = new MxFilePresentingProvider.OnInternalFilePresentingEventListener() {
        @Override
        public void onSharingPageSwitched() {
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onPageSwitched));
        }

        @Override
        public void onEditSignature(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileShareEditSignature);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onPickImage(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileSharePickImage);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onShowSelectContextMenu(FilePresentingProvider provider, RectF range, ShapeDrawStyle shapeDrawStyle, boolean bShow) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileShareShowContextMenu);
            event.param1 = provider;
            event.param2 = range;
            event.param3 = shapeDrawStyle;
            event.param4 = bShow;

            MxMeetBusProvider.post(event);
        }

        @Override
        public void onHideSelectContextMenu(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onFileShareHideContextMenu);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onEditAudioBubble(FilePresentingProvider provider, Object bubble) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onEditBubble);
            event.param1 = provider;
            event.param2 = bubble;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onCreateAudioBubble(FilePresentingProvider provider, Object bubble) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onCreateBubble);
            event.param1 = provider;
            event.param2 = bubble;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onShowBubblePlayIndicator(FilePresentingProvider provider, boolean bPlaying, RectF boundingBox) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(MxMeetBusProvider.MeetShareEvent.Callback_onShowBubbleIndicator);
            event.param1 = provider;
            event.param2 = bPlaying;
            event.param3 = boundingBox;
            MxMeetBusProvider.post(event);
        }

        // Text bubble and text style view requests are ignored.
        @Override
        public void onShowBubbleText(FilePresentingProvider provider, String text, float offsetX, float offsetY, Integer color, float size, Integer backgroundColor, float lineSpacing, Typeface typeface) {

        }

        @Override
        public void onHideTextStyleSelectView(FilePresentingProvider provider) {

        }

        @Override
        public void onShowTextStyleSelectView(FilePresentingProvider provider) {

        }
    };

    /**
     * Forwards annotation tool changes as MeetAnnotationEvents, carrying the tool provider.
     */
    private AnnotationToolProvider.OnToolsEventListener annotationToolListener = new AnnotationToolProvider.OnToolsEventListener() {
        @Override
        public void onToolTypeChanged(AnnotationToolProvider toolProvider, AnnotationToolProvider.AnnotationToolType lastToolType) {
            MxMeetBusProvider.MeetAnnotationEvent event = new MxMeetBusProvider.MeetAnnotationEvent(MxMeetBusProvider.MeetAnnotationEvent.Callback_onToolChanged);
            event.param1 = toolProvider;
            event.param2 = lastToolType;
            MxMeetBusProvider.post(event);
        }

        // Undo and redo changes post the same event, and the enabled value is not put on it.
        @Override
        public void onToolUndoChanged(AnnotationToolProvider toolProvider, boolean enabled) {
            MxMeetBusProvider.MeetAnnotationEvent event = new MxMeetBusProvider.MeetAnnotationEvent(MxMeetBusProvider.MeetAnnotationEvent.Callback_onUndoRedoChanged);
            event.param1 = toolProvider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onToolRedoChanged(AnnotationToolProvider toolProvider, boolean enabled) {
            MxMeetBusProvider.MeetAnnotationEvent event = new MxMeetBusProvider.MeetAnnotationEvent(MxMeetBusProvider.MeetAnnotationEvent.Callback_onUndoRedoChanged);
            event.param1 = toolProvider;
            MxMeetBusProvider.post(event);
        }
    };

    /**
     * Set when joinAudio succeeds; cleared on disconnect, leaveAudio and resetSession.
     */
    private MxVoipProvider voipProvider;
    /**
     * Shared audio call model, created on first use and dropped in resetSession.
     */
    private CallModel callModel;

    /**
     * Audio route manager for the joined VoIP; replaced on each join and stopped on leave or
     * reset.
     */
    private MXAudioManager audioManager;

    /**
     * Set when joinChat succeeds; while set, further joinChat calls are ignored.
     */
    private ChatProvider chatProvider;

    /**
     * Local file-presenting provider; set by joinFileShare, cleared on stop, end, quit or reset.
     */
    private MxFilePresentingProvider filePresentingProvider;

    /**
     * Local screen-share provider; set by onScreenShareStarted and cleared by
     * onScreenShareStopped2 or resetSession.
     */
    private MxScreenShareProvider screenShareProvider;

    /**
     * Video join lifecycle state; resetSession sets it back to Unspecified.
     */
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
}
