/*
 * Ties a one-to-one Call to a meet session and turns it into a full meet once more than two people
 * take part. The constructor registers on the meet bus and loads a binder interactor for the meet
 * binder. A roster event that passes the two-person limit tags the binder and switches the call to
 * a meet. On success the host invites the peer and the interactor is released. Hangup, no-answer
 * and being left alone map the current CallStatus to call-log updates, and cleanup drops the
 * listener and interactor and leaves the bus. Static helpers update call logs and find or create a
 * private chat with a user.
 */
package com.belrazo.sdk2.meet.binder;

import android.os.Handler;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AbstractMeetCall;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallLogHelper;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Call Session
 */
public class CallSession extends AbstractMeetCall {
    private static final String TAG = "b";

    /**
     * Methods that read the call check it for null first; getPeer falls back to the superclass
     * peer when there is none.
     */
    private Call call;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so that
     * thread needs a Looper and onNoAnswer's work runs there.
     */
    private Handler handler = new Handler();

    /**
     * Set to null by cleanupInteractor; after that markMeetTags and invitePeer silently do
     * nothing, so they must run before it is released.
     */
    private BinderInteractorImpl binderInteractor;
    /**
     * Guards the unregister in cleanup so the bus is left at most once even if cleanup runs more
     * than once.
     */
    private boolean registeredToBus;
    /**
     * Receives session-end and reconnect notifications; cleared in cleanup, so later events reach
     * no one.
     */
    private MeetCall.Listener listener2;

    private final UserCallLog callLog;

    public CallSession(Call call, MeetSession meetSession) {
        super(meetSession);
        this.call = call;
        this.callLog = CallLogHelper.getCallLog(call);

        // From here until cleanup, the @Subscribe methods below receive meet bus events.
        MxMeetBusProvider.register(this);
        registeredToBus = true;

        // create the interactor
        binderInteractor = new BinderInteractorImpl();
        // The interactor is initialised with null arguments and then loaded with the current
        // meet's binder id, so tags and invites target that binder.
        binderInteractor.init(null, null);
        binderInteractor.load(LiveMeetManager.getInst().getMeetBinderId(), null);

        // Only the host starts at once; other parties rely on the superclass flow.
        if (LiveMeetManager.getInst().isHost()) {
            onStarted();
        }
    }

    /**
     * Invites only the peer of this call to the meet binder, returning quietly when there is no
     * call, no peer id or no interactor.
     */
    private void invitePeer() {
        Log.i(TAG, "invitePeerToMeet");
        if (call == null) {
            return;
        }

        String peerUserId = call.getPeerUserId();
        Log.i(TAG, "invitePeerToMeet: peerUserId={}", peerUserId);
        if (StringUtils.isEmpty(peerUserId)) {
            return;
        }

        if (binderInteractor == null) {
            return;
        }

        // Only a one-element id list is passed; the other arguments are fixed values, and success
        // or failure is only logged.
        binderInteractor.sendInvite(null, Arrays.asList(peerUserId),
                null, null, null,
                200, null, false, false, true, new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "invitePeerToMeet: onCompleted");
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "invitePeerToMeet: errorCode={}, message={}",
                                errorCode, errorMsg);
                    }
                });
    }

    /**
     * Asks the meet manager to turn the live call into a meet; an error is only logged and leaves
     * the interactor in place until cleanup.
     */
    private void switchToMeet() {
        Log.i(TAG, "switchCall: switching");

        LiveMeetManager.getInst().switchCallToMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "switchCallToMeet: completed");
                // Tagging and the host's invite both need the interactor, so the interactor is
                // released only after them.
                markMeetTags();
                if (LiveMeetManager.getInst().isHost()) {
                    invitePeer();
                }
                cleanupInteractor();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "switchCallToMeet: errorCode={}, message={}",
                        errorCode, errorMsg);
            }
        });
    }

    /**
     * Writes the "API_MXCallFlag" tag as "false" on the meet binder. The tag request is only sent
     * while the interactor still exists; it is released by switchToMeet once the peer is invited,
     * or by cleanup.
     */
    private void markMeetTags() {
        if (binderInteractor != null) {
            final Map<String, String> has_chat = new HashMap<>();
            has_chat.put("API_MXCallFlag", Boolean.FALSE.toString());
            binderInteractor.createUniqueTags(has_chat, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void arg) {
                    Log.i(TAG, "switchToMeet: completed");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}",
                            errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Can be called repeatedly; the null check makes later calls no-ops.
     */
    private void cleanupInteractor() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    protected void cleanup() {
        // The superclass cleans up first, then local references are dropped.
        super.cleanup();

        listener2 = null;
        cleanupInteractor();

        if (registeredToBus) {
            MxMeetBusProvider.unregister(this);
            registeredToBus = false;
        }
    }

    /**
     * The timeout work is posted to the handler's thread, and session and call are checked when it
     * runs, not when it is posted.
     */
    @Override
    protected void onNoAnswer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session == null || call == null) {
                    return;
                }
                Log.w(TAG, "startTimer: timeout, the call will be auto ended");
                CallStatus oldStatus = call.getCallStatus();
                // A call still RINGING is logged as NO_ANSWER, one still INITIALIZED as FAILED;
                // any other status, such as CONNECTED, leaves the log as it is.
                if (oldStatus == CallStatus.RINGING) {   // missed call
                    CallSession.updateCallLog(call, CallStatus.NO_ANSWER, null);
                } else if (oldStatus == CallStatus.INITIALIZED) { // failed call
                    CallSession.updateCallLog(call, CallStatus.FAILED, null);
                } else {
                    Log.w(TAG, "startTimer: {} is ignoring", oldStatus);
                }
            }
        });
    }

    @Override
    public void notifyMeetStarted() {
        // Superclass notification runs first, then the call-to-meet switch starts.
        super.notifyMeetStarted();
        switchToMeet();
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded");
        // The listener is told before cleanup, because cleanup sets listener2 to null.
        if (listener2 != null) {
            listener2.onCallSessionEnded(null);
        }
        cleanup();
    }

    @Override
    public CallStatus getCallState() {
        return call != null ? call.getCallStatus() : null;
    }

    @Override
    public Meet getMeet() {
        return session != null ? session.getMeet() : null;
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        int eventId = event.getId();
        switch (eventId) {
            case 1794:
                LiveMeetManager.getInst().toggleAutoScreenOff(true);
                break;
            case 1795:
                LiveMeetManager.getInst().toggleAutoScreenOff(false);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        int eventId = event.getId();
        switch (eventId) {
            default:
                break;
        }
    }

    public Call getCall() {
        return call;
    }

    @Override
    public void playDtmf(char code) {
        Log.i(TAG, "sendDtmfCode: code={}", code);
        LiveMeetManager.getInst().sendDtmfCode(code);
    }

    /**
     * The host invites the peer while the interactor still exists, then the interactor is released
     * whether or not this side is host.
     */
    protected void notifyMeetStartedInternal() {
        if (LiveMeetManager.getInst().isHost()) {
            invitePeer();
        }
        cleanupInteractor();
    }

    @Override
    protected boolean endIfAlone() {
        // The call log changes only when the superclass reports it acted and a call exists. For
        // example, a CONNECTED call becomes ENDED, while a RINGING one is left unchanged.
        boolean ttb = super.endIfAlone();
        if (ttb && call != null) {
            CallStatus oldStatus = call.getCallStatus();
            Log.i(TAG, "onRosterLeft: old state={}", oldStatus);
            if (oldStatus == CallStatus.CONNECTED) {
                updateCallLog(call, CallStatus.ENDED, null);
            }
        }
        return ttb;
    }

    @Override
    public void onEvent(MeetSession.ReconnectState event) {
        super.onEvent(event);
        switch (event) {
            case RECONNECTING:
                if (listener2 != null) {
                    listener2.onCallSessionReconnecting(this);
                }
                break;
            case RECONNECTED:
                if (listener2 != null) {
                    listener2.onCallSessionReconnected(this);
                }
                break;
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                if (listener2 != null) {
                    listener2.onCallSessionReconnectFailed(this);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        super.onSubscribeMeetEvent(event);
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        // Event 1025 may turn the call into a meet and event 1027 checks whether this side is left
        // alone; other ids are ignored.
        int eventId = event.getId();
        switch (eventId) {
            case 1025: {
                int jointCnt = getJoinedCount();
                // True only for a roster entry that is another user still waiting to answer an
                // invite.
                boolean waitFeedback = !event.roster.isMyself() && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                // In a plain call with two joined users nothing happens. A third joiner gives 3 >
                // 2 and switches; so does a third invitee still awaiting response, with two joined
                // and three participants. markMeetTags runs here and again after a successful
                // switch if the interactor is still held.
                if (jointCnt > 2 || (waitFeedback && getParticipantCount() > 2)) {
                    markMeetTags();
                    notifyMeetStarted();
                }
                break;
            }
            case 1027: {
                endIfAlone();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public User getPeer() {
        // Prefers the call's peer user and uses the superclass peer only without a call.
        return call != null ? call.getPeerUser() : super.getPeer();
    }

    /**
     * With no call this returns without invoking the listener. The host updates the call log:
     * CONNECTED becomes ENDED, and INITIALIZED, RINGING or CONNECTING become CANCELED. Host or
     * not, super.hangup then ends or leaves the meet and is passed the listener.
     */
    @Override
    public void hangup(final ApiCallback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        if (call == null) {
            Log.w(TAG, "hangup: invalid call");
            return; // ignore
        }

        hangingUp = true;

        CallStatus oldStatus = call.getCallStatus();
        Log.i(TAG, "hangup: old state={}", oldStatus);

        if (LiveMeetManager.getInst().isHost()) {
            if (oldStatus == CallStatus.CONNECTED) {
                updateCallLog(call, CallStatus.ENDED, null);
            }
            if (oldStatus == CallStatus.INITIALIZED
                    || oldStatus == CallStatus.RINGING
                    || oldStatus == CallStatus.CONNECTING) {
                updateCallLog(call, CallStatus.CANCELED, null);
            }
        } else {
            // A non-host writes ENDED only for a connected call it is still in, and never writes
            // CANCELED.
            if (oldStatus == CallStatus.CONNECTED && isInCall()) {
                updateCallLog(call, CallStatus.ENDED, null);
            }
        }
        super.hangup(listener);
    }

    @Override
    public void setListener(MeetCall.Listener listener) {
        // Replaces any earlier listener; there is only one at a time.
        this.listener2 = listener;
    }

    /**
     * Looks up the log for the call and sends the new status as its code through a call-logs
     * interactor from the factory.
     */
    public static void updateCallLog(Call call, CallStatus newStatus,
                                      final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);
        final UserCallLog callLog = call != null ? CallLogHelper.getCallLog(call) : null;
        // With no call, no log for it or a null status, nothing is sent and the callback is not
        // invoked, only logged.
        if (callLog != null && newStatus != null) {
            InteractorFactory.getInstance().makeUserCallLogsInteractor()
                    .updateCallLog(callLog, newStatus.getCode(), callback);
        } else {
            Log.i(TAG, "updateCallLog: call log does not exist!");
        }
    }

    /**
     * Same lookup and guards as updateCallLog, but also passes the device type and token with the
     * status code.
     */
    public static void updateCallLogDetail(Call call, CallStatus newStatus,
                                           String deviceType, String deviceToken,
                                           final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);
        final UserCallLog callLog = call != null ? CallLogHelper.getCallLog(call) : null;
        if (callLog != null && newStatus != null) {
            InteractorFactory.getInstance().makeUserCallLogsInteractor()
                    .updateCallLog(callLog, newStatus.getCode(),
                            deviceType, deviceToken, callback);
        } else {
            Log.i(TAG, "updateCallLog: call log does not exist!");
        }
    }

    /**
     * Finds the existing private chat with the peer or starts one, reporting the binder or an
     * error through the callback.
     */
    public static void openPrivateChat(User peer,
                                       final Interactor.Callback<UserBinder> callback) {
        // A null peer fails at once with code 404; a null callback is skipped here and in every
        // later callback path.
        if (peer == null) {
            Log.w(TAG, "checkPrivateChatExisting(), <peer> cannot be empty!");
            if (null != callback) {
                callback.onError(404, "invalid peer user");
            }
            return;
        }

        final UserBindersInteractor userBindersInteractor = new UserBindersInteractorImpl();
        final String myUserId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        final InviteesVO invitees = new InviteesVO();
        final List<String> userIds = new ArrayList<>();
        // The current user's id is added when non-empty, but the list reaches the invitees only in
        // the peer-user-id branch below.
        if (StringUtils.isNotEmpty(myUserId)) {
            userIds.add(myUserId);
        }

        // Invitees are chosen by precedence: peer user id, then org id with unique id, then email.
        // A peer that is not a UserImpl leaves the invitees empty.
        if (peer instanceof UserImpl) {
            String peerUserId = ((UserImpl)peer).getUserObject().getUserId();
            if (StringUtils.isNotEmpty(peerUserId)) {
                userIds.add(peerUserId);
                invitees.setUserIds(userIds);
            } else if (StringUtils.isNotEmpty(peer.getUniqueId())) {  // invite by org id and unique id
                Map<String, List<String>> orgIds = new HashMap<>();
                List<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(peer.getUniqueId());
                // The map holds one entry, the peer's org id mapped to a one-element list of its
                // unique id.
                orgIds.put(peer.getOrgId(), uniqueIds);
                Log.i(TAG, "checkPrivateChatExisting: orgIds={}", orgIds);
                invitees.setOrgIds(orgIds);
            } else if (StringUtils.isNotEmpty(peer.getEmail())) { // invite by email
                List<String> emails = new ArrayList<>();
                emails.add(peer.getEmail());
                invitees.setEmails(emails);
            }
        }

        final Interactor.Callback<List<UserBinder>> retrieveCallback = new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> userBinders) {
                // A null or empty result means no private chat exists, so a new conversation is
                // started with the same invitees and a true flag.
                if (userBinders == null || userBinders.isEmpty()) {

                    userBindersInteractor.startConversation(invitees, true,
                            new Interactor.Callback<UserBinder>() {
                                @Override
                                public void onCompleted(UserBinder binder) {
                                    if (null != callback) {
                                        callback.onCompleted(binder);

                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                    Log.e(TAG, "onError: errorCode={}, message={}", code, message);
                                    if (null != callback) {
                                        callback.onError(code, message);
                                    }
                                }
                            });

                } else {
                    // When chats exist, the first one returned is used.
                    UserBinder binder = userBinders.get(0);
                    if (null != callback) {
                        callback.onCompleted(binder);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "onError: errorCode={}, message={}", code, message);
                if (null != callback) {
                    callback.onError(code, message);
                }
            }
        };

        // get the existing private chat first, otherwise start a new one
        userBindersInteractor.retrieveConversations(invitees, retrieveCallback);
    }

    public static void onCallStatusChanged(Call call, final CallStatus newStatus) {
    }
}
