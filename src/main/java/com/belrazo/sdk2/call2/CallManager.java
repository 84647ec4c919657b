/*
 * Singleton that turns call-log events into cached Call objects, raises incoming calls, and runs
 * outgoing and join flows ending in one shared CallSession. Setting a listener subscribes an
 * interactor whose created and updated events feed onUserCallLogs*, reusing Call instances per
 * call id; setting null clears that state. Call flows go through LiveMeetManager start or join,
 * then queryMeet, store the result in callSession (CallLogCallback writes it too) and pass it to
 * the ApiCallback. Most success steps call tryCancelCall first, so a flag in canceledCallbacks
 * stops the flow and leaves the meet.
 */
package com.belrazo.sdk2.call2;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.call.CallEvents;
import com.belrazo.sdk2.call.CallEventsBase;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.binder.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the listener for call-log created, updated and deleted events, and as the CallEvents
 * entry point; one instance is shared through getInstance.
 */
public class CallManager implements UserCallLogsInteractor.OnUserCallLogCallback, CallEvents{

    /**
     * Package-visible so CallLogCallback logs under the same tag.
     */
    static final String TAG = "a";

    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private volatile static CallManager instance;

    /**
     * The call currently ringing locally; while non-null, handleIncomingCall raises no other call.
     * Cleared on a terminal status update, when ensureCallSessionNull drops a session for this
     * call, or when the listener is removed.
     */
    private Call incomingCall;

    private CallEventsBase.CallListener callsListener;

    /**
     * Caches keyed by call id, so repeated events for one id yield the same Call instance and
     * equals checks against incomingCall and callSession match. Emptied only when the listener is
     * set to null.
     */
    private Map<String, Call> voipCalls = new HashMap<>();
    private Map<String, Call> pbxCalls = new HashMap<>();

    /**
     * The one active call; package-private so CallLogCallback can assign it. Dropped once its call
     * reaches a terminated status or ensureCallSessionNull finds it stale.
     */
    CallSession callSession;

    /**
     * Created and subscribed in setCallsListener; cleaned up and nulled when the listener is
     * removed.
     */
    UserCallLogsInteractor interactor;

    /**
     * Cancel flags keyed by ApiCallback.hashCode(); tryCancelCall consumes an entry so it fires
     * once per callback.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, the inner
     * check stops two threads that both saw null from creating two instances.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onUserCallLogsCreated(List<UserCallLog> calls) {
        // A null or empty batch is ignored.
        if (calls == null || calls.isEmpty()) {
            return;
        }
        List<Call> callList = new ArrayList<>();
        for (UserCallLog callLog : calls) {
            if (callLog == null) {
                continue;
            }
            // A log of type 20 is cached in voipCalls and queued in callList; type 10 is cached in
            // pbxCalls but not queued, so it cannot ring here; any other type is skipped.
            int type = callLog.getCallType();
            if (type == 20) {
                Call call = voipCalls.get(callLog.getCallId());
                if (call == null) {
                    call = new Call(callLog);
                    voipCalls.put(callLog.getCallId(), call);
                }
                callList.add(call);
            } else if (type == 10) {
                Call call = pbxCalls.get(callLog.getCallId());
                if (call == null) {
                    call = new Call(callLog);
                    pbxCalls.put(callLog.getCallId(), call);
                }
            }
        }

        // 只处理一个呼叫
        if (!callList.isEmpty()) {
            // Only the first queued call is considered. For a batch [A type 20 RINGING, B type 20
            // INITIALIZED], only A reaches handleIncomingCall and B stays cached.
            Call call = callList.get(0);
            Log.i(TAG, "onUserCallLogsCreated: call={}", call);
            // Calls already past INITIALIZED or RINGING, for example ENDED on arrival, are not
            // raised.
            if (call != null &&
                    (call.getCallStatus() == CallStatus.INITIALIZED ||
                            call.getCallStatus() == CallStatus.RINGING)) {
                handleIncomingCall(call);
            }
        }
    }

    /**
     * Deletions are ignored; cached Calls for those ids stay in the maps.
     */
    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> calls) {

    }

    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> calls) {
        if (calls == null || calls.isEmpty()) {
            return;
        }
        // Unlike creation, both type 20 and type 10 calls are queued here, and the whole list goes
        // to the listener at the end.
        List<Call> callList = new ArrayList<>();
        for (UserCallLog callLog : calls) {
            if (callLog == null) {
                continue;
            }
            Call call = null;
            int type = callLog.getCallType();
            if (type == 20) {
                call = voipCalls.get(callLog.getCallId());
                if (call == null) {
                    call = new Call(callLog);
                    voipCalls.put(callLog.getCallId(), call);
                }
                callList.add(call);
            } else if (type == 10) {
                call = pbxCalls.get(callLog.getCallId());
                if (call == null) {
                    call = new Call(callLog);
                    pbxCalls.put(callLog.getCallId(), call);
                }
                callList.add(call);
            }
            // A log with any other type has no Call and is skipped entirely.
            if (call == null) {
                continue;
            }
            CallStatus callStatus = call.getCallStatus();
            // Once the ringing call reaches any of these five statuses it is no longer incoming,
            // which lets the next call ring.
            if (incomingCall != null && incomingCall.equals(call)) {
                if (callStatus == CallStatus.CANCELED || callStatus == CallStatus.DECLINED
                        || callStatus == CallStatus.NO_ANSWER || callStatus == CallStatus.ENDED
                        || callStatus == CallStatus.FAILED) {
                    incomingCall = null;
                }
            }

            // Only an update for the active session's call goes further; other calls just reach
            // the listener.
            boolean isLastCallSession = callSession != null && call.equals(callSession.getCall());
            Log.i(TAG, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, isLastCallSession);
            if (!isLastCallSession) {
                continue;
            }
            // For UC calls the end states are forwarded to CallSession; FAILED is matched but
            // forwards nothing.
            if (call.isUcCall()) {
                if (callStatus == CallStatus.ENDED) {
                    CallSession.onCallStatusChanged(call, CallStatus.ENDED);
                } else if (callStatus == CallStatus.DECLINED) {
                    CallSession.onCallStatusChanged(call, CallStatus.DECLINED);
                } else if (callStatus == CallStatus.CANCELED) {
                    CallSession.onCallStatusChanged(call, CallStatus.CANCELED);
                } else if (callStatus == CallStatus.FAILED) {

                } else if (callStatus == CallStatus.NO_ANSWER) {
                    CallSession.onCallStatusChanged(call, CallStatus.NO_ANSWER);
                }
            }

            // A terminated call while this client hosts the meet leaves or ends that meet as well.
            if (callStatus.isTerminated() && LiveMeetManager.getInst().isHost()) {
                // 如果收到Ended/Failed/Canceled等结束通知，侧离开会议级
                Log.i(TAG, "onUserCallLogsUpdated: end background meet");
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
            // Dropping the session lets ensureCallSessionNull pass for the next call.
            if (callStatus.isTerminated()) {
                callSession = null;
            }
        }
        // Receives every type 10 and type 20 call in the batch, whether or not it matches the
        // session.
        if (callsListener != null) {
            callsListener.onCallsUpdated(callList);
        }
    }

    /**
     * 保证已经存在的CallSession可用
     */
    private boolean ensureCallSessionNull() {
        if (callSession == null) {
            return true;
        }
        MeetSession meetSession = callSession.getSession();
        if (meetSession != null &&
                meetSession.getMeet() != null &&
                meetSession.getMeet().isInProgress()) {
            Log.w(TAG, "ensureCallSessionNull: a session is in-progress");
            return false;
        }
        Log.i(TAG, "ensureCallSessionNull: the last call session is invalid");
        // Also reset the ringing call if it belongs to the stale session, otherwise
        // handleIncomingCall would keep refusing new calls.
        if (incomingCall != null && incomingCall.equals(callSession.getCall())) {
            Log.i(TAG, "ensureCallSessionNull: reset last incoming call");
            incomingCall = null;
        }
        callSession = null;
        return true;
    }

    /**
     * start a pbx call with user
     * @param user the target user
     * @param number Telephone number
     * @param apiCallback callback
     */
    public void startPBXCall(User user, String number, ApiCallback<MeetCall> apiCallback) {
        Log.i(TAG, "startPBXCall: user={}, number={}", user, number);
        if (StringUtils.isEmpty(number)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }
        // Keeps digits, '*', '#' and '+': "(12) 34-5#" becomes "12345#"; a number with none of
        // these becomes empty.
        String dialString = number.replaceAll("[^0-9*#+]", "");
        Log.i(TAG, "startPBXCall: dialString={}", dialString);
        // The filtered string serves only this check; startCallMeet receives the original number.
        if (StringUtils.isEmpty(dialString)) {
            // Returns without calling apiCallback.
            Log.w(TAG, "startPBXCall: empty number");
            return;
        }
        // Refused with -3000 while a live session's meet is in progress.
        if (!ensureCallSessionNull()) {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "Existing call session");
            }
            return;
        }
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        // Topic comes from a resource string filled with the current user's first name.
        config.topic = ApplicationDelegate.getString(R.string._s_Call, UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser()));
        config.isUCCall = true;
        LiveMeetManager.getInst().setMeetFlags(true, false);

        // A non-null user must be a UserImpl, or the cast throws ClassCastException.
        UserObject userObject = user != null ? ((UserImpl)user).getUserObject() : null;
        startCallMeet(config, userObject, number, apiCallback);
    }

    /**
     * Session creation waits for audio auto-join: onMeetStarted only checks for cancellation,
     * onAudioAutoJoined moves on to queryMeetSession.
     */
    private void startCallMeet(MxSessionProvider.MxSessionConfig config, final UserObject userObject, final String number, final ApiCallback<MeetCall> apiCallback) {
        LiveMeetManager.getInst().startMeet(config, null, false,
                new LiveMeetManager.OnMeetStartCallback() {
                    @Override
                    public void onMeetStarted(String meetId) {
                        tryCancelCall(apiCallback, null);
                    }

                    @Override
                    public void onMeetStartFailed(int errorCode, String errorMessage) {
                        if (apiCallback != null) {
                            apiCallback.onError(errorCode, errorMessage);
                        }
                    }
                }, new LiveMeetManager.OnAudioAutoJoinCallback() {
                    @Override
                    public void onAudioAutoJoined() {
                        if (tryCancelCall(apiCallback, null)) {
                            return;
                        }
                        // The meet id is read from LiveMeetManager at audio-join time and used for
                        // the query.
                        queryMeetSession(LiveMeetManager.getInst().getMeetId(), userObject, number, apiCallback);
                    }

                    @Override
                    public void onAudioAutoJoinFailed(SessionError sessionError) {
                        if (apiCallback != null) {
                            apiCallback.onError(sessionError.getErrorCode(), sessionError.getErrorMessage());
                        }
                        LiveMeetManager.getInst().leaveOrEndMeet(null);
                    }
                });
    }

    /*
     * 查询会议是否存在
     */
    private void queryMeetSession(String meetId, final UserObject userObject,
                                  final String number,
                                  final ApiCallback<MeetCall> callback) {
        // QueryMeetSessionCallback carries this manager and the callback; CallLogCallback reaches back into
        // them to create the session.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new QueryMeetSessionCallback(this, callback, meetId, number, userObject));
    }

    /*
     * 查询会议并为该呼叫创建callSession
     */
    private void queryCallSession(final Call call, String meetId, final ApiCallback<MeetCall> callback) {
        // On success the queried binder is wrapped with the given call into a new CallSession,
        // which replaces callSession and is passed to the callback as the MeetCall; errors are
        // only forwarded.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.i(TAG, "queryMeet: completed");
                if (tryCancelCall(callback, null)) {
                    return;
                }
                MeetSessionImpl session = new MeetSessionImpl(userBinder);
                callSession = new CallSession(call, session);
                if (callback != null) {
                    callback.onCompleted(callSession);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Two paths depending on whether the call already has a meet id. Without one, a new meet is
     * started, the log updated to CONNECTING with the meet ids, then the session built. With one,
     * the log is set to CONNECTING first, then the meet joined, the session built after joining
     * and the log set to CONNECTED after audio joins.
     */
    public void joinCall2(final Call call, final ApiCallback<MeetCall> apiCallback) {
        Log.i(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        // A null call returns without calling apiCallback.
        if (call == null) {
            Log.w(TAG, "joinCall: <call> cannot be null!");
            return;
        }
        LiveMeetManager.getInst().setMeetFlags(true, false);
        // Used only on the existing-meet path below.
        final LiveMeetManager.OnMeetJoinCallback joinCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "joinCall() success.");
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }
                queryCallSession(call, meetId, apiCallback);
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMessage) {
                Log.e(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        };

        // A call with no meet id needs this client to start the meet.
        if (StringUtils.isEmpty(call.getMeetId())) {
            // 呼叫尚无会议，先创建会议
            if (!ensureCallSessionNull()) {
                if (apiCallback != null) {
                    apiCallback.onError(-3000, "Existing call session");
                }
                return;
            }
            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.topic = ApplicationDelegate.getString(R.string._s_Call, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            config.isUCCall = true;

            LiveMeetManager.getInst().setMeetFlags(true, false);

            LiveMeetManager.getInst().startMeet(config, null, false,
                    new LiveMeetManager.OnMeetStartCallback() {
                        @Override
                        public void onMeetStarted(String meetId) {
                            Log.i(TAG, "joinCall() success.");
                            if (tryCancelCall(apiCallback, null)) {
                                return;
                            }
                            // Writes CONNECTING and the new meet's id and binder id into the call
                            // log, then builds the session for the meet id reported here.
                            CallSession.updateCallLogDetail(call, CallStatus.CONNECTING, LiveMeetManager.getInst().getMeetId(), LiveMeetManager.getInst().getMeetBinderId(), null);
                            queryCallSession(call, meetId, apiCallback);
                        }

                        @Override
                        public void onMeetStartFailed(int errorCode, String errorMessage) {
                            Log.i(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errorCode, errorMessage);
                            if (apiCallback != null) {
                                apiCallback.onError(errorCode, errorMessage);
                            }
                        }
                    }, new LiveMeetManager.OnAudioAutoJoinCallback() {
                        @Override
                        public void onAudioAutoJoined() {
                            Log.i(TAG, "onAudioAutoJoined");
                            // The session was already built from onMeetStarted, so audio join only
                            // checks for cancellation.
                            tryCancelCall(apiCallback, null);
                        }

                        @Override
                        public void onAudioAutoJoinFailed(SessionError error) {
                            Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                            // A failed audio join marks the call FAILED and leaves the meet,
                            // without reporting to apiCallback.
                            CallSession.updateCallLog(call, CallStatus.FAILED, null);
                            LiveMeetManager.getInst().leaveOrEndMeet(null);
                        }
                    });
        } else {
            // here we join the call first, then join meeet
            final LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
                @Override
                public void onAudioAutoJoined() {
                    Log.i(TAG, "onAudioAutoJoined");
                    if (tryCancelCall(apiCallback, null)) {
                        return;
                    }
                    // Checked again because the meet id is read from the call at audio-join time.
                    if (!StringUtils.isEmpty(call.getMeetId())) {
                        // Success needs no action; a failed CONNECTED write is reported and the
                        // meet left.
                        CallSession.updateCallLog(call, CallStatus.CONNECTED, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void data) {

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (apiCallback != null) {
                                    apiCallback.onError(errorCode, errorMessage);
                                }
                                LiveMeetManager.getInst().leaveOrEndMeet(null);
                            }
                        });
                    }
                }

                @Override
                public void onAudioAutoJoinFailed(SessionError error) {
                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    CallSession.updateCallLog(call, CallStatus.FAILED, null);
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            };
            // The meet is joined only after CONNECTING is written; if that write fails the error
            // is reported and no join happens.
            CallSession.updateCallLog(call, CallStatus.CONNECTING, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    // join meet
                    LiveMeetManager.getInst().joinMeet(call.getMeetId(), false, joinCallback, audioAutoJoinCallback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Subscribes to contacts once, returns the first contact whose unique id and org id both
     * match, or null when none does. TextUtils.equals treats two nulls as equal, so a null orgId
     * matches contacts with a null org id. callback must not be null.
     */
    public void getContactWithUniqueId(final String uniqueId, final String orgId, final ApiCallback<User> callback) {
        Log.i(TAG, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}", uniqueId, orgId, callback);
        final UserContactsInteractor contactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        contactsInteractor.init(SdkFactory.getBinderSdk(), null);
        contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> data) {
                Log.i(TAG, "getContactWithUniqueId() subscribe contacts success with contact size = {}", data.size());
                UserImpl user = null;
                for (UserContact uc : data) {
                    if (uc == null) {
                        continue;
                    }
                    if (TextUtils.equals(uniqueId, uc.getUniqueId()) && TextUtils.equals(orgId, uc.getOrgId())) {
                        user = new UserImpl(uc);
                        break;
                    }
                }
                // Cleaning up after the scan makes the subscription one-shot.
                contactsInteractor.cleanup();
                callback.onCompleted(user);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getContactWithUniqueId() subscribe failed with errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Local contact lookup; null when no contact has this number.
     */
    public User getUserByPhoneNum(String phoneNum) {
        User user = null;
        UserObject contact = ContactsSearchApi.getInstance().getContactByPhoneNum(phoneNum);
        if (contact != null) {
            user = new UserImpl(contact);
        }
        return user;
    }

    public User getUserByUserId(String userId) {
        User user = null;
        UserObject contact = ContactsSearchApi.getInstance().getContactByUserId(userId);
        if (contact != null) {
            user = new UserImpl(contact);
        }
        return user;
    }

    /**
     * With an empty userId nothing is requested and callback is never invoked; a completed result
     * with null data is not reported either.
     */
    public void addContactWithUserId2(String userId, final ApiCallback<User> callback) {
        if (!StringUtils.isEmpty(userId)) {
            ContactsSearchApi.getInstance().addContactWithUserId(userId, new Interactor.Callback<UserContact>() {
                @Override
                public void onCompleted(UserContact data) {
                    Log.i(TAG, "addContactWithUserId: completed");
                    if (callback != null && data != null) {
                        callback.onCompleted(new UserImpl(data));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError: errorCode={}, message={}", errorCode, errorMessage);
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Writes DECLINED to the call log and reports only after that write completes or fails.
     */
    public void rejectCall(Call call, final ApiCallback<Void> callback) {
        Log.i(TAG, "rejectCall() called with: call = {}, apiCallback = {}", call, callback);

        CallSession.updateCallLog(call, CallStatus.DECLINED, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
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

    /**
     * Checked at each async step of a call setup. If the callback was flagged as cancelled, this
     * leaves the meet, writes status CANCELED to the call log when one is given, and clears the flag so
     * it fires only once. Returns true when the caller must stop.
     */
    private boolean tryCancelCall(ApiCallback<MeetCall> apiCallback, UserCallLog callLog) {
        if (isCallCanceled(apiCallback)) {
            Log.i(TAG, "tryCancelCall: cancel -> {}", apiCallback);
            if (callLog != null) {
                Log.i(TAG, "tryCancelCall: update call status to CANCELED. calllog={}", callLog);
                InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(callLog, CallStatus.CANCELED.getCode(), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        Log.i(TAG, "tryCancelCall: completed");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "tryCancelCall: errorCode={}, message={}", errorCode, errorMessage);
                    }
                });
            }
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            removeCanceledCallback(apiCallback);
            return true;
        }
        return false;
    }

    // 供同包中的回调调用tryCancelCall
    static boolean tryCancelCall(CallManager manager, ApiCallback callback, UserCallLog callLog) {
        return manager.tryCancelCall(callback, callLog);
    }

    private boolean isCallCanceled(ApiCallback<MeetCall> callback) {
        // A null callback, or one with no flag, counts as not cancelled.
        return callback != null && canceledCallbacks.get(callback.hashCode());
    }

    private void removeCanceledCallback(ApiCallback<MeetCall> callback) {
        if (callback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", callback);
            canceledCallbacks.delete(callback.hashCode());
        }
    }

    /**
     * A non-null listener initializes contact search and subscribes a fresh interactor for the
     * current user with this object as event listener; the subscribe results themselves are
     * ignored. A null listener cleans up contacts, drops session, ringing call and caches, and
     * releases the interactor.
     */
    public void setCallsListener(CallEventsBase.CallListener listener) {
        this.callsListener = listener;
        if (listener != null) {
            ContactsSearchApi.getInstance().initialize();
            interactor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            interactor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), this);
            interactor.subscribeCallLogs(new Interactor.Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> data) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        } else {
            ContactsSearchApi.getInstance().cleanup();
            callSession = null;
            incomingCall = null;
            voipCalls.clear();
            pbxCalls.clear();
            if (interactor != null) {
                interactor.cleanup();
                interactor = null;
            }
        }
    }

    /**
     * Raises a call only when no session or meet is in progress and nothing rings yet.
     * incomingCall is set before the RINGING write, so events during that write see the call as
     * ringing.
     */
    private void handleIncomingCall(final Call call) {
        Log.i(TAG, "handleIncomingCall: begin");
        if (!ensureCallSessionNull() || LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "handleIncomingCall: already in a call/meet!");
            return;
        }
        // A second call while one rings is only logged and not raised.
        if (incomingCall != null) {
            Log.w(TAG, "handleIncomingCall: call existing");
        } else {
            Log.i(TAG, "handleIncomingCall: received a new call");
            incomingCall = call;
            CallSession.updateCallLog(call, CallStatus.RINGING, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void data) {
                    Log.i(TAG, "handleIncomingCall: completed");
                    if (callsListener != null) {
                        callsListener.onCallsReceived(Arrays.asList(call));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "handleIncomingCall: errorCode={}, message={}", errorCode, errorMessage);
                    // Even when the RINGING write fails, the listener hears of the call if it
                    // already shows RINGING.
                    if (call != null && call.getCallStatus() == CallStatus.RINGING) {
                        Log.i(TAG, "handleIncomingCall: already in ring");
                        if (callsListener != null) {
                            callsListener.onCallsReceived(Arrays.asList(call));
                        }
                    }
                }
            });
        }
        Log.i(TAG, "handleIncomingCall: end");
    }
}
