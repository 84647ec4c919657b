/*
 * Implements CallModel for audio calls by driving LiveMeetManager through a chain of asynchronous
 * steps. startCall builds the session config and finds the original binder, either from the call
 * config or by opening the private chat with the user. startMeetInternal then starts a new or
 * scheduled meet. Once audio has auto-joined, queryMeetForCall loads the meet's binder and hands a
 * BinderMeetCall to the caller. joinCall follows the same pattern for an existing meet.
 * Cancellation is cooperative: cancelCall records the callback's hash, and each step checks it and
 * ends the meet.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.binder.BinderMeetCall;
import com.belrazo.sdk2.meet.binder.CallSession;
import com.belrazo.util.Log;

public class AudioCallModel implements CallModel {
    private static final String TAG = "AudioCallModel";

    /**
     * Marks an ApiCallback's hashCode as true once cancelCall has been called for it. Each
     * asynchronous step checks this entry, and the first step that acts on it deletes it.
     * Callbacks with equal hash codes share one entry.
     */
    private SparseBooleanArray cancelledCallbacks = new SparseBooleanArray();

    @Override
    public void startCall(UserBinder scheduledBinder, final User user, String topic, final CallConfig callConfig,
                          final ApiCallback<MeetCall> apiCallback) {
        Log.d(TAG, "startCall() called with: user = {}, apiCallback = {}", user, apiCallback);
        final MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        // With no topic given, the meet title is built from the _Meet string resource and the
        // current user's first name.
        if (StringUtils.isEmpty(topic)) {
            sessionConfig.topic = ApplicationDelegate
                    .getString(R.string._Meet,
                            UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser()));
        } else {
            sessionConfig.topic = topic;
        }
        sessionConfig.isAudioCall = true;

        Log.d(TAG, "startCall: check existing 1 on 1 binder, user={}", user);

        // When the call config already names an original binder, its id is used and the meet
        // starts at once. Otherwise the one-on-one chat with the user is looked up first through
        // CallSession.openPrivateChat.
        if (callConfig != null && callConfig.originalBinder != null) {
            sessionConfig.originalBinderId = callConfig.originalBinder.getBinderId();
            startMeetInternal(callConfig, sessionConfig, user, scheduledBinder, apiCallback);
        } else {
            Interactor.Callback<UserBinder> callback = new Interactor.Callback<UserBinder>() {
                public void onPrivateChatChecked(UserBinder binder) {
                    Log.d(TAG, "checkPrivateChatExisting: completed");
                    // If a cancel arrived while the chat lookup was pending, the flow stops before
                    // any meet is started, so there is nothing to end.
                    if (isCallCanceled(apiCallback)) {
                        Log.w(TAG, "checkPrivateChatExisting: canceled");
                        removeCanceledCallback(apiCallback);
                        return;
                    }
                    // A null binder means no chat was found, and the meet then starts without an
                    // originalBinderId.
                    if (binder != null) {
                        sessionConfig.originalBinderId = binder.getBinderId();
                    }
                    startMeetInternal(callConfig, sessionConfig, user,
                            scheduledBinder, apiCallback);
                }

                @Override
                public void onCompleted(UserBinder userBinder) {
                    onPrivateChatChecked(userBinder);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w(TAG,
                            "checkPrivateChatExisting: error, errorCode={}, message={}",
                            errorCode, errorMessage);
                    // Lookup errors go straight to the caller, because no meet exists yet at this
                    // point.
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, errorMessage);
                    }
                }
            };
            CallSession.openPrivateChat(user, callback);
        }
    }

    private boolean isCallCanceled(final ApiCallback<MeetCall> apiCallback) {
        return apiCallback != null && cancelledCallbacks.get(apiCallback.hashCode());
    }

    private void removeCanceledCallback(final ApiCallback<MeetCall> apiCallback) {
        if (apiCallback != null) {
            Log.d(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            cancelledCallbacks.delete(apiCallback.hashCode());
        }
    }

    private void startMeetInternal(final CallConfig config, MxSessionProvider.MxSessionConfig sessionConfig,
                                   final User user, UserBinder scheduledBinder, final ApiCallback<MeetCall> apiCallback) {
        // The meet reports back in two stages: onMeetStarted once the meet exists, then
        // onAudioAutoJoined once audio is joined. Only the second stage produces the MeetCall for
        // the caller.
        LiveMeetManager.OnMeetStartCallback meetCallback = new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(final String meetId) {
                Log.d(TAG, "onMeetStarted: completed");
                // If the call was cancelled, the newly started meet is left or ended here. The
                // audio and video flags from the config are applied afterwards in either case.
                tryCancelCall(apiCallback);
                if (config != null) {
                    LiveMeetManager.getInst().setMeetFlags(config.isAudioOn, config.isVideoOn);
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        };
        LiveMeetManager.OnAudioAutoJoinCallback audioJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.d(TAG, "onAudioAutoJoined: completed");
                // The meet id is read from LiveMeetManager at this point, because the id passed to
                // onMeetStarted is not kept. The binder for that id is then queried to build the
                // call.
                if (tryCancelCall(apiCallback)) {
                    return;
                }
                String meetID = LiveMeetManager.getInst().getMeetId();
                queryMeetForCall(user, meetID, apiCallback);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError err) {
                Log.e(TAG, "onAudioAutoJoinFailed: err=", err);
                if (apiCallback != null) {
                    apiCallback.onError(err.getErrorCode(), err.getErrorMessage());
                }
                // On an audio failure the caller gets the error, and the meet that was already
                // started is left or ended.
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };
        // Recording follows the config only when both the session config and the call config are
        // present.
        if (sessionConfig != null && config != null) {
            sessionConfig.autoRecordEnabled = config.isRecordOn;
        }
        // A scheduled binder starts that scheduled meet. Otherwise a new meet is started from the
        // session config.
        if (scheduledBinder == null) {
            LiveMeetManager.getInst()
                .startMeet(sessionConfig, null, false, meetCallback, audioJoinCallback);
        } else {
            LiveMeetManager.getInst().startScheduledMeet(scheduledBinder,
                    sessionConfig,
                    meetCallback,
                    audioJoinCallback);
        }
    }

    @Override
    public void joinCall(final Meet meet, final ApiCallback<MeetCall> apiCallback) {

        // Joining mirrors starting: the join callback only checks for cancellation, and the call
        // is delivered after audio auto-join.
        LiveMeetManager.OnMeetJoinCallback meetJoinCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.d(TAG, "joinCall() success.");
                tryCancelCall(apiCallback);
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinCall: errCode={}, errMsg={}", errCode, errMsg);

                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {
            }
        };

        LiveMeetManager.OnAudioAutoJoinCallback audioJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.d(TAG, "onAudioAutoJoined");
                if (tryCancelCall(apiCallback)) {
                    return;
                }

                // Here the MeetCall is built from the given meet's own binder with no peer user.
                // startCall instead queries the binder and passes the called user. The meet must
                // be a MeetImpl for this cast to succeed.
                MeetSessionImpl session =
                        new MeetSessionImpl(((MeetImpl) meet).getUserBinder());
                MeetCall callSession = new BinderMeetCall(null, meet, session);
                apiCallback.onCompleted(callSession);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError err) {
                Log.e(TAG, "onAudioAutoJoinFailed: err", err);
                if (apiCallback != null) {
                    apiCallback.onError(err.getErrorCode(), err.getErrorMessage());
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };
        LiveMeetManager.getInst()
            .joinMeet(meet.getID(), false, meetJoinCallback, audioJoinCallback);
    }

    @Override
    public void cancelCall(final int callbackHash) {
        // A meet already in progress is ended at once. The hash is recorded too, so that callbacks
        // still pending for a call that has not started yet stop when they fire.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.d(TAG, "cancelCall: meet existing, end directly!");
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }

        Log.d(TAG, "cancelCall: callbackHash={}", callbackHash);
        cancelledCallbacks.put(callbackHash, true);
    }

    @Override
    public void rejectCall(Meet meet, ApiCallback<Void> callback) {

    }

    /**
     * Returns true and leaves or ends the meet when the callback was cancelled. The cancel entry
     * is removed here, so it takes effect only once.
     */
    private boolean tryCancelCall(final ApiCallback<MeetCall> apiCallback){
        if (isCallCanceled(apiCallback)) {
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
            removeCanceledCallback(apiCallback);
            return true;
        }
        return false;
    }

    private void queryMeetForCall(final User user, final String meetID, final ApiCallback<MeetCall> apiCallback) {
        Interactor.Callback<UserBinder> queryCallback = new Interactor.Callback<UserBinder>() {

            @Override
            public void onCompleted(UserBinder userBinder) {
                onMeetQueried(userBinder);
            }

            public void onMeetQueried(UserBinder binder) {
                Log.d(TAG, "queryMeet: success.");
                if (tryCancelCall(apiCallback)) {
                    return;
                }
                // The queried binder backs both the meet and its session, and the called user
                // becomes the call's peer.
                MeetImpl meet = new MeetImpl(binder);
                MeetSessionImpl session =
                        new MeetSessionImpl(binder);
                MeetCall callSession = new BinderMeetCall(user, meet, session);
                apiCallback.onCompleted(callSession);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.",
                        errorCode,
                        errorMessage);
                // A failed query reports the error and also ends the meet, since no call object
                // can be handed out for it.
                apiCallback.onError(errorCode, errorMessage);
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetID, queryCallback);
    }

}
