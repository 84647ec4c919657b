/*
 * Exposes one live meeting as an SDK session object by forwarding commands to the LiveMeetManager
 * singleton and reporting each result through ApiCallback, with meeting SessionErrors converted to
 * SDK error codes by ErrorCodeUtils in most paths. Meeting notifications arrive on the
 * MxMeetBusProvider bus through the @Subscribe methods, which map numeric event ids to state enums
 * and hand them to the single listener stored for each kind of event. The constructor registers
 * the instance in ActionListenerManager under the meet id and on the bus. cleanup() reverses both
 * steps, and checkup() redoes them after a cleanup. Parcelling writes only the binder's id and
 * object id, and CREATOR rebuilds a binder from them and reuses a registered session for it when
 * one exists.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetSessionImpl implements MeetSession {
    private static final String TAG = MeetSessionImpl.class.getSimpleName();
    /**
     * Built once in the constructor from the binder; writeToParcel casts it back to MeetImpl to
     * reach that binder, and its id is the key under which this session is registered.
     */
    private final Meet meet;
    /**
     * One listener slot per event kind, so a later setter call replaces the earlier listener
     * rather than adding to it, and the bus handlers skip dispatch when a slot is null.
     */
    private EventListener<Void> meetEndedListener;
    private EventListener<MeetParticipant> participantJoinedListener;
    private EventListener<MeetParticipant> participantLeftListener;
    private EventListener<MeetSession.ReconnectState> reconnectListener;
    /**
     * This slot and the will-expire, recording-URL and users-invited slots are never fired by this
     * class; it only stores them and hands them out through the public getters.
     */
    private EventListener<Integer> meetExpiredListener;
    private EventListener<MeetParticipant> participantUpdatedListener;
    private EventListener<MeetExpiredData> meetWillExpiredListener;
    private EventListener<MeetSession.VoIPState> voIPStateListener;
    private EventListener<MeetSession.ScreenShareState> screenShareStateListener;
    private EventListener<MeetSession.VideoState> videoStateListener;
    private EventListener<String> recordingUrlReadyListener;
    private EventListener<List<User>> usersInvitedListener;
    /**
     * Set by cleanup() and read by checkup() to decide whether the registry entry and bus
     * subscription have to be restored.
     */
    private boolean cleanedUp = false;

    /**
     * Every new instance registers itself, so creating a second session for the same meet id
     * replaces the registry entry, and both instances stay subscribed to the bus until each is
     * cleaned up.
     */
    public MeetSessionImpl(UserBinder binder) {
        meet = new MeetImpl(binder);
        ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
        MxMeetBusProvider.register(this);
        cleanedUp = false;
    }

    /**
     * Used only by CREATOR; a null binder yields null, otherwise a registered session is reused
     * and a new one is built only when the lookup finds nothing.
     */
    private static MeetSessionImpl obtain(UserBinder binder) {
        if (binder == null) {
            return null;
        }
        // The lookup is keyed by the binder's session key with the same "MeetSession" tag used by
        // the constructor, so an unparcelled copy can resolve to the live instance that already
        // holds the caller's listeners.
        MeetSessionImpl meetSession
                = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(binder.getSessionKey(), "MeetSession");
        if (meetSession != null) {
            return meetSession;
        } else {
            return new MeetSessionImpl(binder);
        }
    }

    /**
     * Does nothing unless cleanup() has run; it does not reset cleanedUp, so a later call
     * registers again and repeats the registry put and the bus registration.
     */
    public void checkup() {
        if (cleanedUp) {
            ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
            MxMeetBusProvider.register(this);
        }
    }

    /**
     * Listeners are cleared first so that no bus event reaching this instance before unregister
     * can call into a caller that has finished with the session; the registry entry is then
     * removed so obtain() no longer returns this object.
     */
    @Override
    public void cleanup() {

        setOnMeetEndedEventListener(null);
        setOnMeetExpiredEventListener(null);
        setOnMeetWillExpiredEventListener(null);
        setOnReconnectEventListener(null);
        setOnRecordingUrlReadyEventListener(null);
        setOnScreenShareStateEventListener(null);
        setOnVideoStateEventListener(null);
        setOnVoIPStateEventListener(null);
        setOnUsersInvitedEventListener(null);
        setOnParticipantUpdatedEventListener(null);
        setOnParticipantJoinedEventListener(null);
        setOnParticipantLeftEventListener(null);

        MxMeetBusProvider.unregister(this);
        ActionListenerManager.getInstance().removeObject(meet.getID(), "MeetSession");
        cleanedUp = true;
    }

    @Override
    public void endOrLeaveMeet(final ApiCallback<String> apiCallback) {
        Log.i(TAG, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);
        // Read before the request starts, so the success callback reports the id of the meet that
        // was active when the call was made.
        final String meetId = LiveMeetManager.getInst().getMeetId();
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "endOrLeaveMeet: success with meetId = {}", meetId);
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "endOrLeaveMeet: onFailed() called with: error = {}", sessionError);
                if (apiCallback != null) {
                    // Two-step conversion: the meeting error becomes an SDK code, and the message
                    // is then looked up from that code rather than taken from the SessionError.
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    /**
     * These getters return the stored slots unchanged, possibly null, for code outside this class
     * that fires these events.
     */
    public EventListener<Integer> getOnMeetExpiredEventListener() {
        return meetExpiredListener;
    }

    public EventListener<MeetExpiredData> getOnMeetWillExpiredEventListener() {
        return meetWillExpiredListener;
    }

    public EventListener<String> getOnRecordingUrlReady() {
        return recordingUrlReadyListener;
    }

    public EventListener<List<User>> getOnUsersInvitedEventListener() {
        return usersInvitedListener;
    }

    /**
     * Wraps each participant reported by LiveMeetManager in a MeetParticipantImpl; a null list
     * from the manager is returned as null, not as an empty list.
     */
    @Override
    public List<MeetParticipant> getParticipants() {
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        return convertParticipants(participants);
    }

    @Override
    public void inviteParticipants(final String orgId, final List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteParticipants() called with: orgId = {}, uniqueIDs = {}, apiCallback = {}", orgId, uniqueIds,
                apiCallback);
        final LiveMeetManager liveMeetManager = LiveMeetManager.getInst();
        String meetId = liveMeetManager.getMeetId();
        InteractorFactory.getInstance().makeUserCapInteractor().fetchSessionOwnerCap(meetId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // The check counts the requested ids plus the rosters already in JOINED state; for
                // example, a maximum of 10 with 3 joined and 8 ids gives 11 and is rejected, while
                // 7 ids gives 10 and goes ahead.
                long maxValue = UserCapUtil.getSessionUserMaxValue();
                int userCount = uniqueIds.size();
                List<Participant> participants = liveMeetManager.getAllParticipants();
                for (Participant participant : participants) {
                    // Null entries and participants that are not SessionRoster are left out of the
                    // count, so they never count against the limit.
                    if (participant == null || !(participant instanceof SessionRoster)) {
                        continue;
                    }
                    SessionRoster roster = (SessionRoster) participant;
                    if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                        userCount++;
                    }
                }
                // A maximum of zero or below skips the check entirely, so any number of invitees
                // is allowed.
                if (maxValue > 0 && userCount > maxValue) {
                    Log.e(TAG, "inviteParticipants: number of meet members exceeded.");
                    if (apiCallback != null) {
                        // The literal code is handed to the SDK as is, and only its message is
                        // looked up.
                        int errorCode = 4;
                        String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, errorMessage);
                    }
                    return;
                }
                Map<String, List<String>> participantMap = new HashMap<>();
                SessionRoster myRoster = liveMeetManager.getMyRoster();
                // A missing roster only matters when no orgId was supplied, because the roster is
                // then the sole source of the organization id.
                if (TextUtils.isEmpty(orgId) && myRoster == null) {
                    Log.e(TAG, "inviteParticipants failed with my roster null.");
                    if (apiCallback != null) {
                        // This failure and the mute failures report code 0 with an empty message
                        // instead of a converted code.
                        apiCallback.onError(0, "");
                    }
                    return;
                }
                // All ids go under one organization: orgId "o1" keys the list under "o1", while an
                // empty or null orgId keys it under the caller's own roster org.
                participantMap.put(TextUtils.isEmpty(orgId) ? myRoster.getOrgId() : orgId, uniqueIds);
                // Only the organization-to-ids map is filled in; the other recipient arguments are
                // null and the trailing string is empty.
                LiveMeetManager.getInst().invite(null, null, null, null, participantMap, "",
                        new com.belrazo.meetsdk.ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "inviteParticipants: success");
                                if (apiCallback != null) {
                                    apiCallback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onFailed(SessionError sessionError) {
                                Log.e(TAG, "inviteParticipants: onFailed() called with: error = {}", sessionError);
                                if (apiCallback != null) {
                                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
                                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                    apiCallback.onError(errorCode, errorMessage);
                                }
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", errorCode,
                        errorMessage);
                if (apiCallback != null) {
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void joinVoIP(boolean mute, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "joinVoIP() called with: status = {}, apiCallback = {}", mute, apiCallback);
        LiveMeetManager.getInst().joinAudio(mute, true, new LiveMeetManager.OnAudioAutoJoinCallback() {

            @Override
            public void onAudioAutoJoined() {
                Log.i(TAG, "joinVoIP() called success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError sessionError) {
                Log.e(TAG, "joinVoIP(): onError() called with: errorCode = {}, message = {}",
                        sessionError.getErrorCode(), sessionError.getErrorMessage());
                apiCallback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
            }
        });
    }

    @Override
    public void leaveVoIP() {
        Log.i(TAG, "leaveVoIP() called.");
        LiveMeetManager.getInst().leaveAudio(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onFailed(SessionError sessionError) {

            }
        });
    }

    /**
     * Acts only when the local roster exists, is in the VoIP channel and a VoIP provider is
     * present; otherwise it fails with code 0. The provider is asked to change state only when the
     * requested state differs from the roster's current mute flag.
     */
    public void mute(final boolean muted, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "mute() called with mute = {}, listener = {}", muted, apiCallback);
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster == null) {
            Log.e(TAG, "mute failed with my roster null.");
            if (apiCallback != null) {
                apiCallback.onError(0, "");
            }
            return;
        }
        if (myRoster.isInVoipChannel() && LiveMeetManager.getInst().getVoipProvider() != null) {
            // One adapter serves both the mute and the unmute request, forwarding success and
            // passing the raw SessionError code and message on failure.
            com.belrazo.meetsdk.ApiCallback<Void> meetApiCallback = new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "mute() success.");
                    if (apiCallback != null) {
                        apiCallback.onCompleted(aVoid);
                    }
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    Log.e(TAG, "mute() failed with errorCode = {} and errorMessage = {}", sessionError.getErrorCode()
                            , sessionError.getErrorMessage());
                    if (apiCallback != null) {
                        apiCallback.onError(sessionError.getErrorCode(),
                                sessionError.getErrorMessage());
                    }
                }
            };
            // For example, muted=true while the roster is unmuted calls muteSelf, whereas
            // muted=true while it is already muted reports success at once without contacting the
            // provider.
            if (!muted && myRoster.isVoipMuted()) {
                LiveMeetManager.getInst().getVoipProvider().unmuteSelf(meetApiCallback);
            } else if (muted && !myRoster.isVoipMuted()) {
                LiveMeetManager.getInst().getVoipProvider().muteSelf(meetApiCallback);
            } else {
                Log.i(TAG, "mute() done, already in {} status.", muted ? "mute" : "unmute");
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }
        } else {
            // This branch covers both a roster outside the VoIP channel and a missing provider,
            // and the log shows which of the two applied.
            Log.e(TAG, "mute failed : VOIP channel {} and VOIP provider is {}.",
                    myRoster.isInVoipChannel(), LiveMeetManager.getInst().getVoipProvider());
            if (apiCallback != null) {
                apiCallback.onError(0, "");
            }
        }
    }

    /**
     * Runs on the bus only while this instance is registered; ids other than the two handled are
     * ignored, and each dispatch checks the listener slot first.
     */
    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent audioEvent) {
        int id = audioEvent.getId();
        switch (id) {
        case 1794:
            if (voIPStateListener != null) {
                voIPStateListener.onEvent(VoIPState.VoIP_JOINED);
            }
            break;
        case 1795:
            if (voIPStateListener != null) {
                voIPStateListener.onEvent(VoIPState.VoIP_LEFT);
            }
            break;
        }
    }

    /**
     * Each dispatch wraps the event's roster in a new MeetParticipantImpl, so listeners get a
     * fresh wrapper every time rather than a shared object.
     */
    @Subscribe
    public void onRosterEvent(MxMeetBusProvider.MeetRosterEvent rosterEvent) {
        int id = rosterEvent.getId();
        switch (id) {
        case 1025:
            SessionRoster roster = rosterEvent.roster;
            // A join event is forwarded only when the roster's invite state is JOINED; join events
            // for rosters in any other state are dropped.
            if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                if (participantJoinedListener != null) {
                    participantJoinedListener.onEvent(new MeetParticipantImpl(roster));
                }
            }
            break;
        case 1027:
            if (participantLeftListener != null) {
                participantLeftListener.onEvent(new MeetParticipantImpl(rosterEvent.roster));
            }
            break;
        case 1026:
            if (participantUpdatedListener != null) {
                participantUpdatedListener.onEvent(new MeetParticipantImpl(rosterEvent.roster));
            }
            break;
        case 1033:
            if (videoStateListener != null) {
                // Only a param1 equal to Boolean.TRUE maps to VIDEO_STARTED; false, null or any
                // other value is reported as VIDEO_STOPPED.
                videoStateListener.onEvent(rosterEvent.param1 == Boolean.TRUE ? VideoState.VIDEO_STARTED :
                        VideoState.VIDEO_STOPPED);
            }
            break;
        }
    }

    /**
     * Maps the two share event ids to started and stopped; all other share ids are ignored.
     */
    @Subscribe
    public void onShareEvent(MxMeetBusProvider.MeetShareEvent shareEvent) {
        int id = shareEvent.getId();
        switch (id) {
        case 519:
            if (screenShareStateListener != null) {
                screenShareStateListener.onEvent(ScreenShareState.SCREEN_SHARE_STARTED);
            }
            break;
        case 520:
            if (screenShareStateListener != null) {
                screenShareStateListener.onEvent(ScreenShareState.SCREEN_SHARE_STOPPED);
            }
            break;
        }
    }

    /**
     * Four ids map to the reconnect states, and the meet-ended id also tears the session down.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent selfEvent) {
        int id = selfEvent.getId();
        switch (id) {
        case 265:
            if (reconnectListener != null) {
                reconnectListener.onEvent(ReconnectState.RECONNECTING);
            }
            break;
        case 263:
            if (reconnectListener != null) {
                reconnectListener.onEvent(ReconnectState.RECONNECT_FAILED);
            }
            break;
        case 264:
            if (reconnectListener != null) {
                reconnectListener.onEvent(ReconnectState.RECONNECTED);
            }
            break;
        case 266:
            if (reconnectListener != null) {
                reconnectListener.onEvent(ReconnectState.RECONNECT_TIMEOUT);
            }
            break;
        case 257:
            // The ended listener must run before cleanup(), because cleanup() nulls this slot and
            // unregisters the instance, after which no further events are delivered.
            if (meetEndedListener != null) {
                meetEndedListener.onEvent(null);
            }
            cleanup();
            break;
        }
    }

    /**
     * Each setter replaces its single slot; passing null stops dispatch for that event kind, which
     * is how cleanup() clears them all.
     */
    @Override
    public void setOnMeetEndedEventListener(EventListener<Void> listener) {
        meetEndedListener = listener;
    }

    @Override
    public void setOnMeetExpiredEventListener(EventListener<Integer> listener) {
        meetExpiredListener = listener;
    }

    @Override
    public void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener) {
        meetWillExpiredListener = listener;
    }

    @Override
    public void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> listener) {
        participantJoinedListener = listener;
    }

    @Override
    public void setOnParticipantLeftEventListener(EventListener<MeetParticipant> listener) {
        participantLeftListener = listener;
    }

    @Override
    public void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> listener) {
        participantUpdatedListener = listener;
    }

    @Override
    public void setOnReconnectEventListener(EventListener<MeetSession.ReconnectState> listener) {
        reconnectListener = listener;
    }

    @Override
    public void setOnRecordingUrlReadyEventListener(EventListener<String> listener) {
        recordingUrlReadyListener = listener;
    }

    @Override
    public void setOnScreenShareStateEventListener(EventListener<ScreenShareState> listener) {
        screenShareStateListener = listener;
    }

    @Override
    public void setOnUsersInvitedEventListener(EventListener<List<User>> listener) {
        usersInvitedListener = listener;
    }

    @Override
    public void setOnVideoStateEventListener(EventListener<VideoState> listener) {
        videoStateListener = listener;
    }

    @Override
    public void setOnVoIPStateEventListener(EventListener<VoIPState> listener) {
        voIPStateListener = listener;
    }

    /**
     * Like the other start methods, this calls apiCallback unconditionally in both paths, so a
     * non-null callback is required; failures are converted to SDK codes.
     */
    @Override
    public void startFileSharing(String filePath, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startFileSharing() called with filePath = {}, callback = {}.", filePath, apiCallback);
        LiveMeetManager.getInst().startShareWithFile(filePath, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startFileSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startFileSharing(): onError() called with: errorCode = {}, message = {}",
                        sessionError.getErrorCode(), sessionError.getErrorMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startScreenSharing(final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startScreenSharing() called with callback = {}.", apiCallback);
        LiveMeetManager.getInst().startScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startScreenSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startScreenSharing(): onError() called with: errorCode = {}, message = {}",
                        sessionError.getErrorCode(), sessionError.getErrorMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startVideo(int cameraId, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startVideo() called with cameraId = {}, callback = {}.", cameraId, apiCallback);
        LiveMeetManager.getInst().startVideo(cameraId, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startVideo() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startVideo(): onError() called with: errorCode = {}, message = {}",
                        sessionError.getErrorCode(), sessionError.getErrorMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startWhiteBoardSharing(String filename, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startWhiteBoardSharing() called with filename = {}, callback = {}.", filename, apiCallback);
        // Unlike the other start methods, the failure path here forwards the meeting error code
        // and message without conversion.
        LiveMeetManager.getInst().startShareWhiteBoard(filename, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startWhiteBoardSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "startWhiteBoardSharing(): onError() called with: errorCode = {}, message = {}",
                        sessionError.getErrorCode(), sessionError.getErrorMessage());
                apiCallback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
            }
        });
    }

    /**
     * When LiveMeetManager has no audio manager the request is dropped silently and nothing is
     * reported.
     */
    @Override
    public void turnOnSpeaker(boolean enabled) {
        Log.i(TAG, "turnOnSpeaker() called with speakerOn = {}.", enabled);
        MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (audioManager != null) {
            audioManager.forceSpeakerOn(enabled);
        }
    }

    /**
     * Zero means the parcelled form holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Listeners and meeting state are not written; the receiving side restores a session only
     * through CREATOR's lookup. The write order must match CREATOR's read order: id first, then
     * object id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(((MeetImpl) meet).getUserBinder().getId());
        dest.writeString(((MeetImpl) meet).getUserBinder().getObjectId());
    }

    /**
     * Reads the two strings in the order they were written and builds a bare UserBinder carrying
     * only those fields before resolving it through obtain().
     */
    public static final Parcelable.Creator<MeetSession> CREATOR = new Parcelable.Creator<MeetSession>() {
        @Override
        public MeetSession createFromParcel(Parcel in) {
            String id = in.readString();
            String objectId = in.readString();
            UserBinder binder = new UserBinder();
            binder.setId(id);
            binder.setObjectId(objectId);
            return MeetSessionImpl.obtain(binder);
        }

        @Override
        public MeetSession[] newArray(int size) {
            return new MeetSession[size];
        }
    };

    /**
     * Each participant is cast to SessionRoster without a type check, unlike the invite methods,
     * which skip participants of other types.
     */
    private List<MeetParticipant> convertParticipants(List<Participant> participants) {
        List<MeetParticipant> meetParticipants;
        if (participants != null) {
            meetParticipants = new ArrayList<>();
            for (Participant participant : participants) {
                SessionRoster roster = (SessionRoster) participant;
                meetParticipants.add(new MeetParticipantImpl(roster));
            }
        } else {
            meetParticipants = null;
        }
        return meetParticipants;
    }

    @Override
    public void inviteParticipants(final List<User> uniqueIdList, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteParticipants() called with: users。size = {}, apiCallback = {}", uniqueIdList.size(),
                apiCallback);
        final LiveMeetManager liveMeetManager = LiveMeetManager.getInst();
        String meetId = liveMeetManager.getMeetId();
        InteractorFactory.getInstance().makeUserCapInteractor().fetchSessionOwnerCap(meetId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                long maxValue = UserCapUtil.getSessionUserMaxValue();
                int userCount = uniqueIdList.size();
                List<Participant> participants = liveMeetManager.getAllParticipants();
                for (Participant participant : participants) {
                    if (participant == null || !(participant instanceof SessionRoster)) {
                        continue;
                    }
                    SessionRoster roster = (SessionRoster) participant;
                    if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                        userCount++;
                    }
                }
                if (maxValue > 0 && userCount > maxValue) {
                    Log.e(TAG, "inviteParticipants: number of meet members exceeded.");
                    if (apiCallback != null) {
                        int errorCode = 4;
                        String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, errorMessage);
                    }
                    return;
                }
                final Map<String, List<String>> invitedUniqueIDMap = new HashMap<>();
                List<String> emailList = new ArrayList<>();
                // Grouping example: users (org1,u1), (org1,u2) and (no org,u3) give the map
                // {org1:[u1,u2]} and emailList [u3]; a user whose org is already a key is appended
                // to that key's list.
                for (User user : uniqueIdList) {
                    if (invitedUniqueIDMap.keySet().contains(user.getOrgId())) {
                        invitedUniqueIDMap.get(user.getOrgId()).add(user.getUniqueId());
                    } else if (org.apache.commons.lang3.StringUtils.isEmpty(user.getOrgId())) {
                        emailList.add(user.getUniqueId());
                    } else {
                        List<String> inviteList = new ArrayList<>();
                        inviteList.add(user.getUniqueId());
                        invitedUniqueIDMap.put(user.getOrgId(), inviteList);
                    }
                }

                // The email list goes in the fourth argument and the org map in the fifth; both
                // may be empty when no user falls into that group.
                LiveMeetManager.getInst().invite(null, null, null, emailList, invitedUniqueIDMap, "",
                        new com.belrazo.meetsdk.ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "inviteParticipants: success");
                                if (apiCallback != null) {
                                    apiCallback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onFailed(SessionError sessionError) {
                                Log.e(TAG, "inviteParticipants: onFailed() called with: error = {}", sessionError);
                                if (apiCallback != null) {
                                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(sessionError);
                                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                    apiCallback.onError(errorCode, errorMessage);
                                }
                            }
                        });

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", errorCode,
                        errorMessage);
                if (apiCallback != null) {
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
