/*
 * Runs a one-to-one call inside a meet binder and reports its CallStatus to a listener. The
 * constructor subscribes to the meet bus and loads the binder through a BinderInteractor. On the
 * host side it arms the no-answer timer and invites the peer when the binder has no scheduled
 * start time; the joining side starts as CONNECTED. Roster events then move the host through
 * CONNECTING to CONNECTED, and a third participant turns the call into a plain meet by tagging the
 * binder and ending call mode. Hangup, no answer, a deleted member and the session's end each set
 * a final status before cleanup releases the interactor and the bus subscription.
 */
package com.belrazo.sdk2.meet.binder;

import android.os.Handler;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AbstractMeetCall;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinderMeetCall extends AbstractMeetCall {
    private static final String TAG = "a";
    private final User peer;
    private final Meet meet;
    private final UserBinder binder;
    private BinderInteractor binderInteractor;
    /**
     * This records the bus subscription, so cleanup unregisters at most once.
     */
    private boolean registered;
    /**
     * The state is null until a status is set, and it is null again after cleanup.
     */
    private CallStatus callState;
    /**
     * The handler is bound to the looper of the thread that builds this call, and onNoAnswer posts
     * through it to leave the Timer thread.
     */
    private Handler handler = new Handler();

    public BinderMeetCall(User peer, Meet meet, MeetSession session) {
        super(session);
        this.peer = peer;
        this.meet = meet;
        MxMeetBusProvider.register(this);
        this.registered = true;
        this.binder = ((MeetImpl) meet).getUserBinder();
        this.binderInteractor = new BinderInteractorImpl();
        // A successful load and an up-to-date binder both run checkPeerJoined, so a peer already
        // in a channel shows as connected without waiting for a roster event.
        this.binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadError(int errorCode, String errorMessage) {
            }

            @Override
            public void onBinderLoadFailed(int reason, String message) {
            }

            @Override
            public void onBinderLoadSuccess(boolean fromSdkHandler) {
                BinderMeetCall.this.checkPeerJoined();
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderUpToDate() {
                BinderMeetCall.this.checkPeerJoined();
            }

            @Override
            public void onBinderUpToDateFailed(int code, String message) {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long expiredTime) {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {
                // A member deletion counts as the peer declining only for the host, while still in
                // call mode and with fewer than two joined.
                if (LiveMeetManager.getInst().isHost() && BinderMeetCall.this.getJoinedCount() < 2 && BinderMeetCall.this.isInCall()) {
                    BinderMeetCall.this.callState = CallStatus.DECLINED;
                    if (BinderMeetCall.this.listener != null) {
                        BinderMeetCall.this.listener.onCallStateChanged(BinderMeetCall.this.callState);
                    }
                    // super skips this class's hangup, so the DECLINED state is not overwritten
                    // by CANCELED.
                    BinderMeetCall.super.hangup(null);
                }
            }
        }, null);
        this.binderInteractor.load(this.binder, null);
        if (LiveMeetManager.getInst().isHost()) {
            onStarted();
            if (binder != null) {
                long startTime = binder.getScheduledStartTime();
                // The binder invitation, followed by the meet invitation, is sent only when the
                // binder's scheduled start time is zero.
                if (startTime == 0) {
                    sendBinderInvitation(peer);
                }
            }
        } else {
            this.callState = CallStatus.CONNECTED;
        }
    }

    /**
     * Only the first roster that is not the local user is examined. If that peer is in the VoIP or
     * telephony channel, the state becomes CONNECTED and the listener is told; otherwise nothing
     * changes.
     */
    private void checkPeerJoined() {
        if (this.session == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
            return;
        }
        List<MeetParticipant> participants = this.session.getParticipants();
        if (participants != null) {
            for (MeetParticipant p : participants) {
                SessionRoster r = ((MeetParticipantImpl) p).getSessionRoster();
                if (r != null && !r.isMyself()) {
                    boolean isVoipJoined = r.isInVoipChannel();
                    boolean isTelJoined = r.isInTelephonyChannel();
                    Log.i(TAG, "checkPeerJoined: isVoipJoined={}, isTelJoined={}", Boolean.valueOf(isVoipJoined), Boolean.valueOf(isTelJoined));
                    if (isVoipJoined || isTelJoined) {
                        this.callState = CallStatus.CONNECTED;
                        if (this.listener != null) {
                            this.listener.onCallStateChanged(this.callState);
                            return;
                        }
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Sets the binder's API_MXCallFlag tag to false. The interactor is released only after that
     * succeeds, so on error it stays until cleanup.
     */
    private void switchToMeet() {
        if (this.binderInteractor != null) {
            Map<String, String> map = new HashMap();
            map.put("API_MXCallFlag", Boolean.FALSE.toString());
            this.binderInteractor.createUniqueTags(map, new Interactor.Callback() {
                @Override
                public void onCompleted(Object data) {
                    Log.i(BinderMeetCall.TAG, "switchToMeet: completed");
                    BinderMeetCall.this.releaseInteractor();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(BinderMeetCall.TAG, "switchToMeet: errorCode={}, message={}", Integer.valueOf(errorCode), errorMessage);
                }
            });
        }
    }

    private void releaseInteractor() {
        if (this.binderInteractor != null) {
            this.binderInteractor.cleanup();
            this.binderInteractor = null;
        }
    }

    @Override
    protected void onNoAnswer() {
        // The Timer thread only posts. The check and the hangup run on the handler's thread and
        // are skipped if a second participant joined or call mode ended in the meantime.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (BinderMeetCall.this.getJoinedCount() < 2 && BinderMeetCall.this.isInCall()) {
                    BinderMeetCall.this.callState = CallStatus.NO_ANSWER;
                    if (BinderMeetCall.this.listener != null) {
                        BinderMeetCall.this.listener.onCallStateChanged(BinderMeetCall.this.callState);
                    }
                    // As with DECLINED, calling the base hangup keeps NO_ANSWER from being
                    // replaced by CANCELED.
                    BinderMeetCall.super.hangup(null);
                }
            }
        });
    }

    @Override
    public void markEnded() {
        super.markEnded();
        // Besides ending call mode in the base, the binder's call tag is switched off.
        switchToMeet();
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded: mCallState={}", this.callState);
        CallStatus state = this.callState;
        // Only an unset, CONNECTED or CONNECTING state becomes ENDED. A final status such as
        // NO_ANSWER, DECLINED or CANCELED is kept and reported as the last state, so the reported
        // state is never null.
        if (state == null || state == CallStatus.CONNECTED || state == CallStatus.CONNECTING) {
            this.callState = CallStatus.ENDED;
        }
        Listener callListener = this.listener;
        if (callListener != null) {
            callListener.onCallStateChanged(this.callState);
            // cleanup runs only after both listener calls, so the listener can still read the
            // session and the state.
            this.listener.onCallSessionEnded(this);
        }
        cleanup();
    }

    @Override
    public CallStatus getCallState() {
        return this.callState;
    }

    @Override
    public Meet getMeet() {
        return this.meet;
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            // For example, with the host and the peer joined, joinedCount is 2 and the peer's
            // JOINED roster moves the state to CONNECTING. A later update showing the peer in a
            // channel makes it CONNECTED.
            case 1025:
                int joinedCount = getJoinedCount();
                Log.d(TAG, "Callback_onUserRosterEnter: joinedUserCount={}, roster={}", Integer.valueOf(joinedCount), event.roster);
                if (!(this.listener == null || event.roster.isMyself() || event.roster.getInvitedState() != SessionRoster.InviteState.JOINED || joinedCount != 2)) {
                    this.callState = CallStatus.CONNECTING;
                    this.listener.onCallStateChanged(this.callState);
                }
                // An outgoing invite is a roster other than the local user that is still waiting
                // for a response. More than two joined, or such an invite with more than two
                // participants, turns the call into a meet: the binder is tagged and call mode
                // ends.
                boolean outcall = !event.roster.isMyself() && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                if (joinedCount > 2 || (outcall && getParticipantCount() > 2)) {
                    switchToMeet();
                    notifyMeetStarted();
                    return;
                }
                return;
            case 1026:
                boolean isVoipJoined = event.roster.getUpdatedType() == SessionRoster.UpdatedType.Voip && event.roster.isInVoipChannel();
                boolean isTelJoined = event.roster.getUpdatedType() == SessionRoster.UpdatedType.Telephony && event.roster.isInTelephonyChannel();
                // This only promotes CONNECTING to CONNECTED, and only when the update is for the
                // channel the peer is now in; updates in any other state are ignored.
                if (!(this.listener == null || event.roster.isMyself() || this.callState != CallStatus.CONNECTING || (!isVoipJoined && !isTelJoined))) {
                    Log.d(TAG, "Callback_onUserRosterUpdated: isVoipJoined={}, isTelJoined={}, mCallState={}, roster={}", Boolean.valueOf(isVoipJoined), Boolean.valueOf(isTelJoined), this.callState, event.roster);
                    this.callState = CallStatus.CONNECTED;
                    this.listener.onCallStateChanged(this.callState);
                    return;
                }
                return;
            case 1027:
                // For this event the session is ended or left when fewer than two participants
                // remain joined and the call is still in call mode.
                endIfAlone();
                return;
            default:
                return;
        }
    }

    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();
    }

    @Override
    protected void cleanup() {
        super.cleanup();
        this.callState = null;
        releaseInteractor();
        if (this.registered) {
            MxMeetBusProvider.unregister(this);
            this.registered = false;
        }
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        super.onEvent(state);
        switch (state) {
            case RECONNECTED:
                checkPeerJoined();
                return;
            default:
                return;
        }
    }

    /**
     * The peer is invited to the live meet by user id, or by email when the id is empty. When both
     * are empty, both lists stay null.
     */
    private void sendMeetInvitation(User peer) {
        Log.d(TAG, "sendMeetInvitation: peer={}", peer);
        if (peer == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
            return;
        }
        UserObject uo = ((UserImpl) peer).getUserObject();
        List<String> userIds = null;
        List<String> emails = null;
        if (!StringUtils.isEmpty(uo.getUserId())) {
            userIds = new ArrayList();
            userIds.add(uo.getUserId());
        } else if (!StringUtils.isEmpty(uo.getEmail())) {
            emails = new ArrayList();
            emails.add(uo.getEmail());
        }
        LiveMeetManager.getInst().invite(emails, userIds, null, null, null, null, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(BinderMeetCall.TAG, "sendMeetInvitation: completed");
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(BinderMeetCall.TAG, "sendMeetInvitation: error={}", error);
            }
        });
    }

    private void sendBinderInvitation(final User peer) {
        Log.d(TAG, "sendBinderInvitation: peer={}", peer);
        if (this.binderInteractor == null) {
            Log.w(TAG, "sendBinderInvitation: no interactor!");
        } else if (peer == null) {
            Log.w(TAG, "sendBinderInvitation: no peer info");
        } else {
            List<String> userIds = null;
            List<String> emails = null;
            UserObject uo = ((UserImpl) peer).getUserObject();
            if (!StringUtils.isEmpty(uo.getUserId())) {
                userIds = new ArrayList();
                userIds.add(uo.getUserId());
            } else if (!StringUtils.isEmpty(uo.getEmail())) {
                emails = new ArrayList();
                emails.add(uo.getEmail());
            }
            // The meet invitation follows whether or not the binder invitation succeeds
            this.binderInteractor.sendInvite(emails, userIds, null, null, null, 200, null, false, false, true, new Interactor.Callback() {
                @Override
                public void onCompleted(Object data) {
                    Log.d(BinderMeetCall.TAG, "sendBinderInvitation: onCompleted");
                    BinderMeetCall.this.sendMeetInvitation(peer);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(BinderMeetCall.TAG, "sendBinderInvitation: errorCode={}, message={}", Integer.valueOf(errorCode), errorMessage);
                    BinderMeetCall.this.sendMeetInvitation(peer);
                }
            });
        }
    }

    @Override
    public void playDtmf(char code) {
        // This always throws, so callers must not use DTMF with this call type.
        throw new UnsupportedOperationException("Not support for Belrazo Audio");
    }

    @Override
    public User getPeer() {
        // The peer found in the session roster comes first; after cleanup drops the session, the
        // peer passed to the constructor is returned instead.
        User user = super.getPeer();
        return user != null ? user : this.peer;
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        onSubscribeMeetEvent(event);
    }

    @Override
    public void hangup(ApiCallback<String> listener) {
        // A host hanging up before a second participant joins counts as cancelling. Otherwise the
        // state is left for onSessionEnded to turn into ENDED.
        if (LiveMeetManager.getInst().isHost() && getJoinedCount() < 2) {
            this.callState = CallStatus.CANCELED;
            if (this.listener != null) {
                this.listener.onCallStateChanged(this.callState);
            }
        }
        super.hangup(listener);
    }
}
