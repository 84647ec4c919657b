/*
 * Drives the live meet screen by turning actions from a LiveMeetView into calls on the
 * LiveMeetManager singleton, and by turning meet, audio, roster, share and call events back into
 * view updates. An optional MeetCall, fixed at construction, adds one-to-one call behavior: it
 * shows the peer's name and avatar, forwards call-state changes, and hangs up instead of leaving
 * the meet. initialize must run first, because it registers with two event buses that deliver the
 * Otto-annotated handlers and with greenrobot EventBus, and it sets up the foreground tracker;
 * cleanup undoes the registrations. Between those calls, onViewCreate attaches a view and pushes
 * the current meet state into it, and onViewDestroy detaches it.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxRecordingStatus;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.call2.CallManager;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.binder.BinderMeetCall;
import com.belrazo.sdk2.meet.binder.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

public class LiveMeetPresenterImpl implements PageElementsDataProvider, LiveMeetPresenter<LiveMeetView> {

    private static final String TAG = LiveMeetPresenterImpl.class.getSimpleName();
    /**
     * Assigned in onViewCreate and set to null in onViewDestroy. Every asynchronous callback and
     * bus handler checks it for null, because results can arrive after the view is gone.
     */
    private LiveMeetView view;
    /**
     * Null when the no-argument constructor is used, which means a plain meet. Otherwise its
     * concrete type (BinderMeetCall or CallSession) chooses how peer info is shown, and its
     * presence makes leaveMeet hang up through endCall instead of calling endMeetNow.
     */
    private final MeetCall callSession;
    /**
     * Set in initialize and read only by the require-to-join-video roster handler, which skips
     * joining while the app is in the background; initialize therefore has to run before roster
     * events arrive.
     */
    private Foreground foreground;
    /**
     * Created in initialize and initialised only when the meet already has a binder object. The
     * copy and snap paths below build their own interactors instead of using this one.
     */
    private FileImportInteractor fileImportInteractor;
    /**
     * Collects the unique ids of contacts passed to inviteToMeet, across all calls. Entries are
     * only appended, so ids repeat if the same contact is invited twice.
     */
    private List<String> inviteeIds = new ArrayList<>();
    /**
     * Holds the element list last delivered to a getPageElements subscription. The AtomicReference
     * publishes a value written on the callback's thread to the thread that reads it.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference();
    /**
     * Mirrors speakerphone changes onto the view's speaker button. It is added to the audio
     * manager in onViewCreate when the user's roster is in the VoIP channel and again on
     * onAudioJoined, and it is removed on onAudioLeft; the null check covers changes reported
     * after the view is detached.
     */
    private final MXAudioManager.SpeakerStateListener speakerStateListener = new MXAudioManager.SpeakerStateListener() {
        @Override
        public void onSpeakerStateUpdated(boolean isSpeakerOn) {
            if (view == null) {
                return;
            }

            view.setSpeakerButtonChecked(isSpeakerOn);
        }
    };

    /**
     * Builds a presenter for a meet with no call, so every branch guarded by callSession is
     * skipped.
     */
    public LiveMeetPresenterImpl() {
        this(null);
    }

    /**
     * Wraps the given call; the field is final, so the call cannot change for the life of the
     * presenter.
     */
    public LiveMeetPresenterImpl(MeetCall callSession) {
        this.callSession = callSession;
    }

    /**
     * Returns false when callSession is null, since instanceof is false for null.
     */
    private boolean isCallSession() {
        return callSession instanceof CallSession;
    }

    private boolean isBinderMeetCall() {
        return callSession instanceof BinderMeetCall;
    }

    /**
     * Registers this object with all three buses before any handler can be reached. cleanup must
     * undo each registration, because greenrobot EventBus throws if the same subscriber is
     * registered twice.
     */
    @Override
    public void initialize(Void data) {
        MxMeetBusProvider.register(this);
        BusProvider.getInstance().register(this);
        EventBus.getDefault().register(this);
        // The application context is cast to Application for Foreground.init. The result is needed
        // later by the roster handler before it joins video.
        foreground = Foreground.init(((Application)ApplicationDelegate.getContext()));
        fileImportInteractor = new FileImportInteractorImpl();
        // The import interactor is bound only when the meet already has a binder object; otherwise
        // the method logs the problem and carries on.
        if (LiveMeetManager.getInst().getBinderObject() != null) {
            fileImportInteractor.init(LiveMeetManager.getInst().getBinderObject());
        } else {
            Log.e("LiveMeetPresenterImpl", "binderObject is null!");
        }
    }

    /**
     * Attaches the view and rebuilds its state. For a call it shows the peer and the current call
     * state. If a meet is running, it then sets the meet id, the recording state, the leave-or-end
     * button, the audio button, the chat badge, the link, the sharing controls and the speaker
     * state. With no meet running, the view is told the meet was left.
     */
    @Override
    public void onViewCreate(LiveMeetView view) {
        this.view = view;
        Log.i(TAG, "onViewCreate()");

        // At most one peer-info path runs. With a null callSession both flags are false and the
        // whole call block is skipped.
        boolean isBinderMeetCall = isBinderMeetCall();
        boolean isCallSession = isCallSession();
        if (isBinderMeetCall || isCallSession) {
            if (isBinderMeetCall) {
                showPeerInfoForMXAudio();
            } else if (isCallSession) {
                showPeerInfoForPBX();
            }
            this.view.onCallStateChanged(callSession.getCallState());
        }

        // Meet state comes from the LiveMeetManager singleton rather than from callSession, so
        // this block works the same for plain meets and for calls.
        if (LiveMeetManager.isMeetInProgress()) {
            String meetId = LiveMeetManager.getInst().getMeetId();
            this.view.setMeetId(meetId);

            MxSession.RecordingStatus status = LiveMeetManager.getInst().getRecordingStatus();
            this.view.setRecordingState(status);
            this.view.setLeaveButton(isHost());
            SessionRoster mySelf = getMyself();
            this.view.setAudioButtonStatus(mySelf);
            // setChatBadge throws ChatWindowAlreadyShownException while the chat window is open.
            // Here the exception is only printed, whereas the chat-message handler resets the
            // unread count in the same case.
            try {
                this.view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
            } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                // ignore
                e.printStackTrace();
            }
            this.view.setMeetLink(LiveMeetManager.getInst().getMeetUrl());
            // The sharing button is forced to unselected first, and is selected again below only
            // when this user is the screen-share presenter.
            this.view.setSharingButton(isSharingSupported());
            this.view.setSharingButtonSelected(false);
            // Screen share takes precedence: an existing file share is joined only when no screen
            // share is running.
            if (isScreenShareStarted()) {
                // A viewer either shows the screen share that already has a provider or joins it.
                // A presenter does not display its own share; only the sharing button is marked
                // selected.
                if (!isPresenter()) {
                    if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
                        this.view.onScreenShareStarted();
                    } else {
                        LiveMeetManager.getInst().joinScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                //ignore
                            }
                            @Override
                            public void onFailed(SessionError error) {
                                if (view == null) return;
                                // A user message is shown only for error code 520; other join
                                // failures are dropped silently.
                                if (520 == error.getErrorCode()) {
                                    view.showError(ApplicationDelegate.getString(R.string.There_Are_No_Active_Screen_Share_Sessions_To_Join));
                                }
                            }});
                    }
                } else {
                    this.view.setSharingButtonSelected(true);
                }
            } else {
                // After the file share is joined, the sharing button's selection follows whether
                // this user is the presenter at the moment the join completes.
                if (isFileShareStarted()) {
                    Log.d(TAG, "onViewCreate fileSharing is started, join it");
                    LiveMeetManager.getInst().joinFileShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            if (view != null) {
                                view.onFileShareStarted();
                                view.setSharingButtonSelected(isPresenter());
                            }
                        }
                        @Override
                        public void onFailed(SessionError error) {
                            // ignore
                        }
                    });
                }
            }
            // The speaker listener is added here only when the user's roster is already in the
            // VoIP channel; otherwise it is added later by the onAudioJoined event.
            if (LiveMeetManager.getInst().getMyRoster() != null
                    && LiveMeetManager.getInst().getMyRoster().isInVoipChannel()) {
                MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (audioManager != null) {
                    audioManager.addSpeakerStateListener(speakerStateListener);
                    this.view.setSpeakerButtonChecked(audioManager.isSpeakerphoneOn());
                }
            }
        } else {
            this.view.onMeetLeft();
        }
    }

    /**
     * Must be paired with initialize. It does not clear view or detach the speaker listener; those
     * happen in onViewDestroy and in the onAudioLeft event.
     */
    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
        BusProvider.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reconciles the local video session with remote video. If someone else has video on and this
     * client has not joined, it joins. If nobody else has video, this user's camera is off and the
     * session is still joined, it leaves. If nobody else has video but this user's camera is on,
     * nothing changes.
     */
    @Override
    public void checkVideoStatus() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().joinVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        //ignore
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "Join video in onResume failed, errorCode={}, errorMessage={}",
                                error.getErrorCode(),
                                error.getErrorMessage());
                        // Only error code 1285 is shown to the view, as a rejoin hint; other
                        // failures are only logged.
                        if (1285 == error.getErrorCode()) {
                            if (view != null) {
                                view.onVideoSessionJoinFailed(error.getErrorCode(), ApplicationDelegate.getString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                            }
                        }
                    }
                });
            }
        } else {
            if (!LiveMeetManager.getInst().isMyVideoStarted() && LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().leaveVideo();
            }
        }

    }

    /**
     * Shows progress and asks the manager to end file presenting. On either result it hides the
     * progress and then passes the outcome to the optional listener; on success the view is also
     * told the file share ended.
     */
    @Override
    public void forceEndFilePresenting(final com.belrazo.meetsdk.ApiCallback<Void> listener) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().endFilePresenting(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                if (view != null) {
                    view.hideProgress();
                    view.onFileShareEnded();
                }
                if (null != listener) {
                    listener.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "onFailed error=" + error);
                if (view != null) {
                    view.hideProgress();
                }
                if (null != listener) {
                    listener.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as forceEndFilePresenting, but for screen sharing: on success the view is told the
     * screen share ended before the listener is notified.
     */
    @Override
    public void forceEndScreenSharing(final com.belrazo.meetsdk.ApiCallback<Void> listener) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().forceendScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                if (view != null) {
                    view.hideProgress();
                    view.onScreenShareEnded();
                }
                if (null != listener) {
                    listener.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
                if (null != listener) {
                    listener.onFailed(error);
                }
            }
        });
    }

    /**
     * Hangs up the wrapped call when there is one, and only logs the result. This method itself
     * does not hide the progress that leaveMeet shows.
     */
    @Override
    public void endCall() {
        Log.i(TAG, "endCall: begin");

        if (callSession != null) {
            callSession.hangup(new ApiCallback<String>() {
                @Override
                public void onCompleted(String object) {
                    Log.i(TAG, "onCompleted: result={}", object);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        }

        Log.i(TAG, "endCall: end");

    }

    /**
     * Counts the participants in the call's meet session. It returns 0 when there is no call, no
     * session or no list, so the pending-invitee test in the roster handler then never passes.
     */
    private int countMeetParticipants() {
        if (callSession != null) {
            MeetSession session = callSession.getSession();
            if (session != null) {
                List<MeetParticipant> participants = session.getParticipants();
                if (participants != null) {
                    return participants.size();
                }
            }
        }

        return 0;
    }

    @Override
    public SessionRoster getMyself() {
        return LiveMeetManager.getInst().getMyRoster();
    }

    /**
     * Subscribes a new PageProfileInteractor to the page's elements, then returns whatever
     * pageElements holds right after subscribing. If the callback runs before subscribeElements
     * returns, that is the new list; otherwise it is the list stored by an earlier call, or null
     * on the first call.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        PageProfileInteractor interactor =  new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> result) {
                pageElements.set(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
        return pageElements.get();
    }

    @Override
    public MxRecordingStatus getRecordingStatus() {
        return LiveMeetManager.getInst().getMxRecordingStatus();
    }

    @Override
    public boolean hasFileToSave() {
        return LiveMeetManager.getInst().hasFilesToSave();
    }

    /**
     * Applies the participant cap before inviting. The total is the joined non-host rosters plus
     * the new contacts: for example, 3 joined non-hosts and 2 contacts give 5, which is checked
     * together with isHost(). A null list returns before the check.
     */
    @Override
    public void inviteToMeet(List<ContactInfo> contacts) {
        if (null == contacts)
            return;
        //Check user limit
        int currentParticipantCount = countJoinedParticipants(false);
        int newInviteCount = contacts.size();
        int totalParticipantNum = currentParticipantCount + newInviteCount;
        // A true result from the limit check ends the invite here, before any id is recorded and
        // without calling the manager or the view.
        if (UserCapUtil.checkSessionUsersLimitation(isHost(), totalParticipantNum)) {
            return;
        }

        // Ids are recorded before the invite result is known, so contacts from a failed invite
        // stay in inviteeIds.
        for (ContactInfo instance : contacts) {
            if (!TextUtils.isEmpty(instance.getUniqueId())) {
                inviteeIds.add(instance.getUniqueId());
            }
        }
        InviteesVO inviteesVO = buildInviteesVO(contacts);
        // The invite subject embeds the meet URL through a formatted string resource.
        String inviteSubject = ApplicationDelegate.getString(R.string.Please_join_my_Meet_, LiveMeetManager.getInst().getMeetUrl());
        LiveMeetManager.getInst().invite(inviteesVO, inviteSubject, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onInviteDone();
                }
                // On success the wrapped call, if any, is marked ended after the view has been
                // told the invite is done.
                if (null != callSession) {
                    callSession.markEnded();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                // The error code first goes to the meet-limitation check, and then the raw code
                // and message are passed to the view.
                UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                if (view != null) {
                    view.onInviteFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sorts contacts into three lists. A contact with a non-empty email goes only to the email
     * list. Any other contact goes to the user ids if its user object is a UserObject, and to the
     * team ids if it is a UserTeam. For example, an email contact, a user contact and a team
     * contact give one entry in each list. A contact matching none of these is dropped, and a null
     * list yields a VO with no lists set.
     */
    private InviteesVO buildInviteesVO(List<ContactInfo> contacts) {
        InviteesVO inviteesVO = new InviteesVO();
        if (null == contacts) {
            return inviteesVO;
        }
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        inviteesVO.setTeamIds(teamIds);
        for (ContactInfo info : contacts) {
            if (!StringUtils.isEmpty(info.getEmail())) {
                emails.add(info.getEmail());
                continue;
            }
            Object o = info.getUserObject();
            if (o instanceof UserObject) {
                UserObject userObject = (UserObject) o;
                userIds.add(userObject.getUserId());
            }
            if (o instanceof UserTeam) {
                UserTeam userTeam = (UserTeam) o;
                teamIds.add(userTeam.getTeamId());
            }
        }
        return inviteesVO;
    }

    /**
     * True only when the user has a personal room, is host, and the running meet's id equals that
     * room's session key.
     */
    @Override
    public boolean isAllowDeny() {
        return MyProfileInteractorImpl.getInstance().getPersonalRoom() != null
                && isHost() &&
                MyProfileInteractorImpl.getInstance().getPersonalRoom().getSessionKey().equals(LiveMeetManager.getInst().getMeetId());
    }

    @Override
    public boolean isAudioStarted() {
        return LiveMeetManager.getInst().isAudioStarted();
    }

    @Override
    public boolean isFileShareStarted() {
        return LiveMeetManager.getInst().isFileSharingStarted();
    }

    @Override
    public boolean isHost() {
        return LiveMeetManager.getInst().isHost();
    }

    /**
     * The user counts as in audio when their roster exists and either the VoIP status or the
     * call-in status is anything other than None, so joining by phone counts even without VoIP.
     */
    @Override
    public boolean isInAudio() {
        Participant myself = LiveMeetManager.getInst().getMyRoster();
        return myself != null &&
                (myself.getVoipStatus() != Participant.VoipStatus.None
                        || myself.getCallInStatus() != Participant.CallInStatus.None);
    }

    @Override
    public boolean isMeetLocked() {
        return LiveMeetManager.getInst().isMeetLocked();
    }

    @Override
    public boolean isPresenter() {
        return LiveMeetManager.getInst().isPresenter();
    }

    @Override
    public boolean isScreenShareStarted() {
        return LiveMeetManager.getInst().isScreenSharingStarted();
    }

    @Override
    public boolean isSessionInfoReady() {
        return LiveMeetManager.getInst().isAudioConfReady();
    }

    /**
     * Sharing needs at least one sharing feature (documents or screen) to be enabled, and then
     * either a flexible meet or the presenter role.
     */
    @Override
    public boolean isSharingSupported() {
        return (MXUIFeatureConfig.hasShareDocument() || MXUIFeatureConfig.hasShareScreen())
                && (LiveMeetManager.getInst().isFlexible() || isPresenter());
    }

    /**
     * Video needs the video feature, and then either the host role or the attendee-video feature.
     */
    @Override
    public boolean isVideoSupported() {
        return MXUIFeatureConfig.hasVideo() &&
                (isHost() || MXUIFeatureConfig.hasVideoForAttendee());
    }

    @Override
    public boolean isVoIPSupported() {
        return MXUIFeatureConfig.hasTelephony() || MXUIFeatureConfig.hasVOIP();
    }

    /**
     * Shows audio progress and asks the manager to join audio over VoIP or not, as chosen, with
     * the second flag passed as true. Both callbacks hide the progress; success also syncs the
     * speaker button, and failure passes the error to the view.
     */
    @Override
    public void joinAudioConf(boolean useVoIP) {
        if (view != null) {
            view.showAudioProgress();
        }
        LiveMeetManager.getInst().joinAudio(useVoIP, true, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoinFailed(SessionError error) {
                if (view != null) {
                    view.hideAudioProgress();
                    view.onSessionError(error);
                }
            }

            @Override
            public void onAudioAutoJoined() {
                if (view != null) {
                    view.hideAudioProgress();
                    MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
                    if (audioManager != null) {
                        view.setSpeakerButtonChecked(audioManager.isSpeakerphoneOn());
                    }
                }
            }
        });
    }

    /**
     * Hides the audio progress on either result. The speaker listener is not detached here; that
     * happens when the onAudioLeft event arrives.
     */
    @Override
    public void leaveAudioConf() {
        if (view != null) {
            view.showAudioProgress();
        }

        LiveMeetManager.getInst().leaveAudio(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideAudioProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideAudioProgress();
                }
            }
        });
    }

    /**
     * Does nothing except log a warning when no meet is running. Otherwise it shows progress and
     * either hangs up the wrapped call or leaves or ends the meet through endMeetNow, which hides
     * the progress again.
     */
    @Override
    public void leaveMeet() {
        if (!LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "leaveMeet(), no meet in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        if (callSession != null) {
            endCall();
        } else {
            endMeetNow();
        }
    }

    /**
     * The result is only logged; the view's lock indicator changes through the lock-state meet
     * event, not here.
     */
    @Override
    public void lockMeet() {
        LiveMeetManager.getInst().lockMeet(new Interactor.Callback() {
            @Override
            public void onCompleted(Object object) {
                Log.i(TAG, "lock meet success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "Lock Meet(), code={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Resets the manager's unread count first and then clears the badge. If the chat window is
     * already shown, the view throws, and the exception is printed and ignored.
     */
    @Override
    public void markChatMessagesAsRead() {
        LiveMeetManager.getInst().resetUnreadMessageCount();

        try {
            if (view != null) {
                view.setChatBadge(0);
            }
        } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the outcome only as a toast message; no other state changes here.
     */
    @Override
    public void muteAll() {
        Log.i(TAG, "muteAll()");
        LiveMeetManager.getInst().muteAll(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.showToastMessage(R.string.Muted_Successfully);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.showToastMessage(R.string.Failed_to_Mute);
                }
            }
        });
    }

    /**
     * Acts only when a VoIP provider exists. The null callback means the mute result is not
     * observed.
     */
    @Override
    public void muteMyself() {
        Log.i(TAG, "muteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        }
    }

    /**
     * Handles audio lifecycle events from the meet bus. Reconnecting shows progress; joined
     * attaches the speaker listener and hides progress; left detaches the listener and reports the
     * error; enabled and disabled toggle voice; a route change resyncs the speaker button.
     */
    @com.squareup.otto.Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.AudioEvent.onAudioReconnecting:
                if (view != null) {
                    view.showAudioProgress();
                }
                break;
            case MxMeetBusProvider.AudioEvent.onAudioJoined:
                // Calling the listener directly pushes the current speakerphone state right away,
                // so the button matches before any later change is reported.
                MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (audioManager != null) {
                    audioManager.addSpeakerStateListener(speakerStateListener);
                    speakerStateListener.onSpeakerStateUpdated(audioManager.isSpeakerphoneOn());
                }

                if (view != null) {
                    view.hideAudioProgress();
                    // Auto screen-off is turned on while in audio and turned off again in the
                    // onAudioLeft case.
                    view.toggleAutoScreenOff(true);
                }
                break;
            case MxMeetBusProvider.AudioEvent.onAudioLeft: {
                // This case reuses the audioManager variable declared in the onAudioJoined case;
                // all case labels share the scope of the switch block, so later cases assign it
                // rather than declaring a new one.
                audioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (audioManager != null) {
                    audioManager.removeSpeakerStateListener(speakerStateListener);
                }

                if (view != null) {
                    view.hideAudioProgress();
                    // param1 carries the SessionError for the leave, which is handed to the view
                    // unchanged.
                    SessionError error = (SessionError) event.param1;
                    view.onAudioLeft(error);
                    view.toggleAutoScreenOff(false);
                }
            }
            break;
            case MxMeetBusProvider.AudioEvent.onAudioEnabled:
                if (view != null) {
                    view.enableVoice(true);
                }
                break;
            case MxMeetBusProvider.AudioEvent.onAudioDisabled:
                if (view != null) {
                    view.enableVoice(false);
                }
                break;
            case MxMeetBusProvider.AudioEvent.onAudioRouteChanged:
                if (view != null) {
                    audioManager = LiveMeetManager.getInst().getMXAudioManager();
                    if (audioManager != null) {
                        view.setSpeakerButtonChecked(audioManager.isSpeakerphoneOn());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread. A state change is forwarded to the view. On
     * CONNECTED it also sets the meet id from the call's meet, the recording state, the leave
     * button, the audio button and the sharing button, which is a subset of the setup in
     * onViewCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(MXAudioCallManager.CallSessionEvent event) {
        MXAudioCallManager.CallSessionEventType type = event.getEventType();
        Log.i(TAG, "onCallEvent: eventType={}", type);
        if (type == MXAudioCallManager.CallSessionEventType.CALL_STATE_CHANGED) {
            CallStatus newCallStatus = (CallStatus) event.getData();
            Log.i(TAG, "onCallEvent: state={}", newCallStatus);

            if (view != null) {
                view.onCallStateChanged(newCallStatus);

                if (newCallStatus == CallStatus.CONNECTED) {
                    String meetId = null;
                    if (null != callSession) {
                        Meet meet = callSession.getMeet();
                        if (null != meet) {
                            meetId = meet.getID();
                            view.setMeetId(meetId);
                        }
                    }

                    MxSession.RecordingStatus status = LiveMeetManager.getInst().getRecordingStatus();
                    view.setRecordingState(status);

                    view.setLeaveButton(isHost());

                    SessionRoster mySelf = getMyself();
                    view.setAudioButtonStatus(mySelf);

                    view.setSharingButton(isSharingSupported());
                }
            }
        }
    }

    /**
     * Forwards a PBX update only when this presenter wraps a CallSession whose call equals the
     * event's call, so updates for other calls are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        PBXCallManager.CallEventType type = event.getEventType();
        if (type == PBXCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallsUpdated");

            if (callSession instanceof CallSession) {
                CallSession callSession2 = (CallSession) callSession;
                Call call = callSession2.getCall();
                if (call != null) {
                    if (call.equals(event.getCall())) {
                        if (view != null) {
                            view.onCallStateChanged(event.getCall().getCallStatus());
                        }
                    }
                }
            }
        }
    }

    /**
     * A failed PBX reconnect is shown to the view as an ENDED call state; other session event
     * types are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallSessionEvent event) {
        PBXCallManager.CallSessionEventType type = event.getEventType();
        Log.i(TAG, "onCallEvent: eventType={}", type);
        if (type == PBXCallManager.CallSessionEventType.RECONNECT_FAILED) {
            Log.i(TAG, "onCallEvent: RECONNECT_FAILED");
            if (view != null) {
                view.onCallStateChanged(CallStatus.ENDED);
            }
        }
    }

    /**
     * Handles copy-page-to. It unwraps the optional target folder, which stays null when no folder
     * was sent, takes the target UserBinder from the event source, and copies all of the meet's
     * files there.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeActionEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_LIVE_MEET_COPY_PAGE_TO: {
                final BinderFolderVO folderVO =
                        (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable(BinderFolderVO.class.getSimpleName()));

                BinderFolder binderFolder = null;
                if (folderVO != null) {
                    binderFolder = folderVO.toBinderFolder();
                }
                UserBinder userBinder = (UserBinder) event.getSource();
                // With no UserBinder as the event source, the handler returns without copying
                // anything.
                if (userBinder == null) {
                    return;
                }
                copyAllFilesToBinder(userBinder, binderFolder);
            } break;

            default:
                // ignore
        }
    }

    /**
     * The bus delivers every ActionEvent to both ActionEvent handlers in this class. This one
     * handles copy-file, snap-screen and invite; the other handles only copy-page.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_COPY_FILE_TO:
                handleCopyFileEvent(event);
                break;
            case ActionEvent.ACTION_SNAP_SCREEN_TO:
                handleSnapEvent(event);
                break;
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_LIVE_MEET: {
                // The event source is cast to a contact list without a check; inviteToMeet returns
                // early if it is null.
                inviteToMeet((List<ContactInfo>) event.getSource());
                break;
            }

            default:
                // ignore
        }
    }

    /**
     * Copies one file from the meet's binder to the UserBinder in the event source, into the
     * optional folder. It returns early when there are no arguments, when action_module is not 1,
     * when the meet has no binder object, or when the entity is not a BinderFileVO.
     */
    private void handleCopyFileEvent(ActionEvent event) {
        Bundle arg = event.getArguments();
        if (arg == null) return;
        int module = arg.getInt("action_module");
        // Only events whose action_module equals 1 are handled here; any other value ends the
        // method.
        if (module != 1) {
            return;
        }

        BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
        if (binderObject == null) {
            return;
        }

        Parcelable p = arg.getParcelable("entity");
        Object object = Parcels.unwrap(p);
        if (!(object instanceof BinderFileVO)) {
            return;
        }
        // The BinderFile handed to copyFiles carries only the item id and the object id taken from
        // the VO.
        final BinderFile file = new BinderFile();
        file.setId(((BinderFileVO) object).getItemId());
        file.setObjectId(((BinderFileVO) object).getObjectId());

        final BinderFolderVO folderVO =
                (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable(BinderFolderVO.class.getSimpleName()));

        BinderFolder binderFolder = null;
        if (folderVO != null) {
            binderFolder = folderVO.toBinderFolder();
        }

        if (view != null) {
            view.showProgress();
        }
        UserBinder userBinder = (UserBinder) event.getSource();
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null, null);
        interactor.copyFiles(Arrays.asList(file), userBinder, binderFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                if (view != null) {
                    // Success and failure are reported through the same snap callbacks that
                    // handleSnapEvent uses.
                    view.onSnapSuccess();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.onSnapFailed(errorCode, errorMessage);
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Uploads a captured screen image into a binder. The target is a bare BinderObject holding
     * only the event source's binder id; the image and thumbnail paths come from the arguments,
     * and the image is measured before createImageFile is called with the optional folder.
     */
    private void handleSnapEvent(ActionEvent event) {
        Bundle arg = event.getArguments();
        if (arg == null) return;
        int module = arg.getInt("action_module");
        if (module != 1) {
            return;
        }

        // The target is the binder from the event source, not the meet's binder; the import
        // interactor is bound to an object that holds only that binder id.
        UserBinder userBinder = (UserBinder) event.getSource();
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(userBinder.getBinderId());
        String screenBmpPath = event.getArguments().getString("screen_bmp_path");
        String thumbBmpPath = event.getArguments().getString("screen_bmp_thumb_path");

        final BinderFolderVO folderVO =
                (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable(BinderFolderVO.class.getSimpleName()));

        BinderFolder binderFolder = null;
        if (folderVO != null) {
            binderFolder = folderVO.toBinderFolder();
        }

        if (view != null) {
            view.showProgress();
        }
        Pair<Integer, Integer> size = ImageUtil.getImageSize(screenBmpPath);
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binderObject);
        // The screen image path fills two path arguments of createImageFile, and the measured
        // width and height from getImageSize are passed alongside it.
        interactor.createImageFile(
                binderFolder,
                screenBmpPath,
                null,
                size.first,
                size.second,
                thumbBmpPath,
                screenBmpPath,
                false,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile result) {
                        if (view != null) {
                            view.onSnapSuccess();
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                        if (view != null) {
                            view.onSnapFailed(errorCode, errorMessage);
                            view.hideProgress();
                        }
                    }
                });
    }

    /**
     * On meet end, an external end-meet listener is notified before the view. A lock-state change
     * passes its Boolean param1 to the lock indicator, and reconnecting hides any progress.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded: {
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    // The meet id is read only while the manager still reports a meet in progress;
                    // otherwise the listener is not called.
                    String meetId = LiveMeetManager.isMeetInProgress()?LiveMeetManager.getInst().getMeetId():null;
                    if (meetId != null) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                    }
                }
                if (view != null) {
                    view.onMeetEnded();
                }
            } break;
            case MxMeetBusProvider.MeetSelfEvent.Callback_onLockeStateChanged:
                if (view != null) {
                    view.showLockIndication(((Boolean) event.param1));
                }
                break;

            case MxMeetBusProvider.MeetSelfEvent.Callback_onMeetReconnecting:
                if (view != null) {
                    view.hideProgress();
                }
                break;

            default:
        }
    }

    /**
     * Maps each share callback to a single view method. A screen-share start is shown only to
     * non-presenters while a meet is running, matching the check in onViewCreate.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStarted:
                if (view != null && LiveMeetManager.isMeetInProgress() && !LiveMeetManager.getInst().isPresenter()) {
                    view.onScreenShareStarted();
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStopped:
                if (view != null) {
                    view.onScreenShareEnded();
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStarted:
                if (view != null) {
                    view.onFileShareStarted();
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStopped:
                if (view != null) {
                    view.onFileShareEnded();
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onPageSwitched:
                if (view != null) {
                    view.onSharingPageSwitched();
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileSharePickImage:
                if (view != null) {
                    view.onPickImage();
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareEditSignature:
                if (view != null) {
                    view.onEditSignature();
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareShowContextMenu:
                if (view != null) {
                    // param2, param3 and param4 are cast to the selection rectangle, the draw
                    // style and a Boolean without any type check, so a mismatched event would
                    // throw ClassCastException.
                    view.onShowAnnotContextMenu((RectF) event.param2, (ShapeDrawStyle) event.param3, (Boolean) event.param4);
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareHideContextMenu:
                if (view != null) {
                    view.onHideAnnotSelectContextMenu();
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onCreateBubble:
                if (view != null) {
                    view.onCreateBubble(event.param2);
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onEditBubble:
                if (view != null) {
                    view.onEditBubble(event.param2);
                }
                break;
            case MxMeetBusProvider.MeetShareEvent.Callback_onShowBubbleIndicator:
                if (view != null) {
                    view.onShowBubblePlayIndicator((Boolean)event.param2, (RectF)event.param3);
                }
                break;
            default:
                //ignore
        }
    }

    /**
     * Updates the audio choice in the view when the user's connection turns out to be VoIP or a
     * dial-in.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.ParticipantEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.ParticipantEvent.onCallUsingVoIP:
                if (view != null) {
                    view.selectVoIP();
                }
                break;
            case MxMeetBusProvider.ParticipantEvent.onDialIn:
                if (view != null) {
                    view.selectTelephony();
                }
                break;
            default:
                // ignore
        }
    }

    private void onVideoSessionJoined() {
    }

    private void onVideoSessionLeft() {
    }

    /**
     * The new recording status travels in the event tag, not in a param field.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetRecordEvent.Callback_onRecordingStatusUpdated:
                if (view != null) {
                    view.setRecordingState((MxSession.RecordingStatus) event.getTag());
                }
                break;
            default:
        }
    }

    /**
     * For undo/redo changes, param1 is the annotation tool provider whose current undo and redo
     * availability is pushed to the view.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetAnnotationEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetAnnotationEvent.Callback_onToolChanged:
                AnnotationToolProvider annotationToolProvider = (AnnotationToolProvider)event.param1;
                break;
            case MxMeetBusProvider.MeetAnnotationEvent.Callback_onUndoRedoChanged:
                annotationToolProvider = (AnnotationToolProvider)event.param1;
                if (view != null && annotationToolProvider != null) {
                    view.onUndoRedoChanged(annotationToolProvider.canUndo(), annotationToolProvider.canRedo());
                }
                break;
        }
    }

    /**
     * Updates the badge with the unread count. If the chat window is open the view throws, and the
     * unread count is reset instead, so messages arriving in the open window are not counted as
     * unread.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated:
                try {
                    if (view != null) {
                        view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                    }
                } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                    LiveMeetManager.getInst().resetUnreadMessageCount();
                }
                break;
            default:
                // ignore
        }
    }

    /**
     * Reacts to roster changes. Entries trigger call-size and auto-recording checks; updates to
     * the user's own roster refresh the buttons; the video, host and presenter events are passed
     * to the view; and the video join or leave requests are carried out here.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterEnter:
                // This count includes hosts and counts only rosters in the JOINED state.
                int count = countJoinedParticipants(true);

                // For a call, a non-self roster still waiting for a response counts as pending.
                // The view is warned when more than 2 have joined, or when a pending roster
                // arrives while the call session already has more than 2 participants. For
                // example, 3 joined warns; 2 joined plus a pending invitee with 3 session
                // participants warns; 2 joined with nobody pending does not.
                int pendingAddedRoster = 0;
                if (callSession != null) {
                    if (!event.roster.isMyself() && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
                        pendingAddedRoster = 1;
                    }
                    if (view != null && (count > 2 || (pendingAddedRoster == 1 && countMeetParticipants() > 2))) {
                        view.onCallUserExceed();
                    }
                }

                // Recording starts automatically only when the provider's user agent equals a
                // fixed string, recording is None, auto-recording is enabled, and at least 2
                // rosters, hosts included, have joined. The test also runs for plain meets with no
                // call.
                if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())
                        && LiveMeetManager.getInst().getRecordingStatus() == MxSession.RecordingStatus.None
                        && MXUIFeatureConfig.isAutoRecordingEnabled() && count >= 2) {
                    //start record by default
                    LiveMeetManager.getInst().setRecordingStatus(MxRecordingStatus.STARTED);
                }
                break;

            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterUpdated:
                // Only updates to the user's own roster change the UI; the host flag chooses
                // between a leave button and an end button.
                final SessionRoster roster = event.roster;
                if (roster.isMyself()) {
                    if (view != null) {
                        view.setLeaveButton(roster.isHost()); // leave or end meet button according to host role
                        view.setAudioButtonStatus(roster);
                    }
                }
                break;

            case MxMeetBusProvider.MeetRosterEvent.Callback_onRequireToJoinVideo: {
                // Joining video is skipped while the app is in the background; foreground must
                // already have been set by initialize.
                if (foreground.isBackground()) {
                    return;
                }
                LiveMeetManager.getInst().joinVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        //ignore
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "joinVideo(), errorCode={}, message={}",
                                error.getErrorCode(), error.getErrorMessage());

                        if (1285 == error.getErrorCode()) {
                            if (view != null) {
                                view.onVideoSessionJoinFailed(error.getErrorCode(), ApplicationDelegate.getString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                            }
                        }
                    }
                });
            } break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onVideoJoinStatus: {
                if (view != null) {
                    // param1 is compared by reference with Boolean.TRUE. Autoboxed true is that
                    // same cached instance, but any other Boolean object holding true takes the
                    // else branch.
                    if (event.param1 == Boolean.TRUE) {
                        view.onVideoSessionJoinSuccess();
                        onVideoSessionJoined();
                    } else {
                        view.onVideoSessionLeaveSuccess();
                        onVideoSessionLeft();
                    }
                }
            } break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onMyVideoStatus: {
                if (view != null) {
                    if (event.param1 == Boolean.TRUE) {
                        view.onCameraOpened();
                    } else {
                        view.onCameraClosed();
                    }
                }
            } break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onHostChanged: {
                if (view != null && LiveMeetManager.isMeetInProgress()) {
                    view.onHostChanged(LiveMeetManager.getInst().isHost());
                }
            } break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onPresenterChanged: {
                if (view != null && LiveMeetManager.isMeetInProgress()) {
                    view.onPresenterChanged(LiveMeetManager.getInst().getPresenter());
                }
            } break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onReclaimHostSuccess: {
                if (view != null) {
                    view.onReclaimHostSuccess();
                }
            } break;
            // Leaves video even when no view is attached.
            case MxMeetBusProvider.MeetRosterEvent.Callback_onRequireToLeaveVideo: {
                LiveMeetManager.getInst().leaveVideo();
            } break;
            default:
                // ignore
        }
    }

    /**
     * Counts participants that are SessionRoster instances in the JOINED state. With withMySelf
     * false, every roster flagged as host is skipped, whether or not it belongs to this user. For
     * example, a joined host plus two joined attendees gives 3 with true and 2 with false. Rosters
     * in any other invite state, and participants that are not rosters, are never counted.
     */
    private int countJoinedParticipants(boolean withMySelf) {
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        int count = 0;

        if (participants != null) {
            for (Participant p : participants) {
                if (!(p instanceof SessionRoster)) continue;
                if (!withMySelf && ((SessionRoster)p).isHost()) continue;
                SessionRoster roster = (SessionRoster)p;
                if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Only drops the view reference. Bus registrations stay until cleanup, so handlers keep
     * running and skip their UI work.
     */
    @Override
    public void onViewDestroy() {
        Log.i(TAG, "onViewDestroy()");
        view = null;
    }

    /**
     * Sets PAUSED directly; startRecording later turns PAUSED into RESUMED.
     */
    @Override
    public void pauseRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxRecordingStatus.PAUSED);
    }

    @Override
    public void pauseScreenShare(boolean pause) {
        LiveMeetManager.getInst().pauseScreenShare(pause);
    }

    @Override
    public void resumeScreenShare(boolean resume) {
        LiveMeetManager.getInst().resumeScreenShare(resume);
    }

    /**
     * Only the first character is played; a longer string loses the rest. An empty or null string,
     * or the absence of a call, does nothing.
     */
    @Override
    public void sendDtmfCode(String dtmfCode) {
        if (callSession != null && !StringUtils.isEmpty(dtmfCode)) {
            callSession.playDtmf(dtmfCode.charAt(0));
        }
    }

    /**
     * Searches the server by phone number and adds as a contact the first returned member whose
     * extension, phone or work phone matches according to PhoneNumberUtils.compare; the return
     * stops at that first match. An empty number does nothing, and the add result is only logged.
     */
    private void searchAndAddContact(final String phoneNumber) {
        if (!StringUtils.isEmpty(phoneNumber)) {
            Log.i(TAG, "searchOnline(), search from server.");
            ContactsSearchApi.getInstance().searchOnline(phoneNumber, new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> result) {
                    Log.i(TAG, "searchOnline(), completed.");
                    if (result != null) {
                        for (BizGroupMember info : result) {
                            UserObject userInfo = info;
                            if (PhoneNumberUtils.compare(userInfo.getExtPhoneNum(), phoneNumber) ||
                                    PhoneNumberUtils.compare(userInfo.getPhoneNum(), phoneNumber) ||
                                    PhoneNumberUtils.compare(userInfo.getWorkPhoneNum(), phoneNumber)) {
                                CallManager.getInstance().addContactWithUserId2(userInfo.getUserId(), new ApiCallback<User>() {
                                    @Override
                                    public void onCompleted(User object) {

                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        Log.e(TAG, "searchOnline: errorCode={}, errorMsg={}", errorCode, errorMsg);
                                    }
                                });
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "searchOnline(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Shows the PBX call's display name. When the name is empty, it shows a null name and starts a
     * server lookup by SIP user name instead. It then loads the avatar, with initials from the
     * display name on both outcomes. It is called from onViewCreate right after view is set, so
     * the direct view calls here have a view, and the callbacks check again.
     */
    private void showPeerInfoForPBX() {
        if (callSession == null) {
            Log.w(TAG, "showPeerInfoForPBX: no call session!");
            return;
        }

        // The cast holds because onViewCreate calls this only when isCallSession() is true.
        Call call = ((CallSession) callSession).getCall();
        if (call != null) {
            final String displayName = call.getDisplayName();

            if (!StringUtils.isEmpty(displayName)) {
                view.showPeerName(displayName);
            } else {
                view.showPeerName(null);
                searchAndAddContact(call.getSipUserName());
            }
            call.loadAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String object) {
                    if (view != null) {
                        view.showPeerAvatar(object, UserNameUtil.getInitials(displayName, ""));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.showPeerAvatar(null, UserNameUtil.getInitials(displayName, ""));
                    }
                }
            });
        } else {
            Log.w(TAG, "showPeerInfoForPBX: no call object!");
        }
    }

    /**
     * Shows the peer's name from its UserObject, using a null name when the name is empty, then
     * fetches the avatar with initials from the same UserObject. The cast assumes the peer is a
     * UserImpl. With no peer, both the name and the avatar are cleared.
     */
    private void showPeerInfoForMXAudio() {
        if (callSession == null) {
            Log.w(TAG, "showPeerInfoForMXAudio: no call session!");
            return;
        }

        User peer = callSession.getPeer();
        if (peer != null) {
            final UserImpl userImpl = (UserImpl) peer;
            final UserObject userObject = userImpl.getUserObject();
            final String name = userObject.getName();

            if (!StringUtils.isEmpty(name)) {
                view.showPeerName(name);
            } else {
                view.showPeerName(null);
            }

            peer.fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String object) {
                    if (view != null) {
                        view.showPeerAvatar(object, UserNameUtil.getInitials(userObject));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.showPeerAvatar(null, UserNameUtil.getInitials(userObject));
                    }
                }
            });
        } else {
            view.showPeerName(null);
            view.showPeerAvatar(null, null);
        }
    }

    /**
     * Maps the current state to the next one: PAUSED becomes RESUMED, STARTED stays unchanged, and
     * any other state, such as STOPPED, becomes STARTED.
     */
    @Override
    public void startRecording() {
        MxRecordingStatus status = getRecordingStatus();
        if (status == MxRecordingStatus.PAUSED) {
            LiveMeetManager.getInst().setRecordingStatus(MxRecordingStatus.RESUMED);
        } else if (status == MxRecordingStatus.STARTED) {
            //ignore
        } else {
            LiveMeetManager.getInst().setRecordingStatus(MxRecordingStatus.STARTED);
        }
    }

    /**
     * Switches the view to floating mode before the share starts. On failure, only error code 518
     * produces a user message.
     */
    @Override
    public void startScreenSharing() {
        if (view != null) {
            view.switchToFloating();
        }

        LiveMeetManager.getInst().startScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                Log.i(TAG, "onCompleted");
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "onFailed: error={}", error);
                if (518 == error.getErrorCode()) {
                    if (view != null) {
                        view.showError(ApplicationDelegate.getString(R.string.You_Cant_Share_Your_Screen_Now_As_Another_Participant_Is_Sharing));
                    }
                }
            }
        });
    }

    /**
     * Both the agent and the entry are required; if either is null, an error string is shown and
     * nothing is shared.
     */
    @Override
    public void startShareAgentFiles(XeAgent agent, Entry entry) {
        if (agent != null && entry != null) {

            if (view != null) {
                view.showProgress();
            }
            LiveMeetManager.getInst().startShareAgentFiles(agent, entry, new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                        view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        } else {
            if (view != null) {
                view.showError("Share Agent Files Failed!");
            }
        }
    }

    /**
     * A null or empty selection shows an error and starts nothing. On failure, error code 775
     * shows the conversion-failed message; every other code shows the upload error dialog.
     */
    @Override
    public void startShareBinderFiles(String binderId, List<BinderFile> selectedFiles) {
        if (selectedFiles != null && selectedFiles.size() != 0) {
            if (view != null) {
                view.showProgress();
            }
            LiveMeetManager.getInst().startShareBinderFiles(binderId, selectedFiles, new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                        if (775 == error.getErrorCode()) {
                            view.showFileConvertFailed();
                        } else {
                            view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                }
            });
        } else {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        }
    }

    /**
     * On success the view switches to panel 2; a failure only hides the progress.
     */
    @Override
    public void startShareExistFiles() {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareExistedFiles(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                if (view != null) {
                    view.hideProgress();
                    view.switchToPanel(2);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * The emptiness check uses the isdk TextUtils rather than the Android one. On failure, error
     * code 775 additionally shows the conversion-failed message, and the upload error dialog is
     * shown for every failure code.
     */
    @Override
    public void startShareFile(String filePath) {
        if (com.belrazo.isdk.util.TextUtils.isEmpty(filePath)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWithFile(filePath, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "onFailed: error={}", error);
                if (view != null) {
                    view.hideProgress();
                    if (775 == error.getErrorCode()) {
                        view.showFileConvertFailed();
                    }
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Passes the image path, size, thumbnail and tags from bitmapInfo along with the address. A
     * null bitmapInfo shows an error string and starts nothing.
     */
    @Override
    public void startShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String address) {
        if (bitmapInfo == null) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareGeoLocation(bitmapInfo.path,
                address,
                bitmapInfo.outWidth,
                bitmapInfo.outHeight,
                bitmapInfo.thumbnailPath,
                bitmapInfo.tags,
                new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void object) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    /**
     * An empty or null URL shows an error and starts nothing; both callbacks only hide the
     * progress.
     */
    @Override
    public void startShareUrlFile(String url, String urlShortName) {
        if (TextUtils.isEmpty(url)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareUrlFile(url, urlShortName, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * A null info or an empty path shows an error, but a path whose file does not exist returns
     * silently with no progress or message. The absolute path, size, background, thumbnail and
     * length are passed to the manager, with null for the second argument.
     */
    @Override
    public void startShareVideoFile(ImageProcessor.VideoInfo videoInfo) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.path)) {
            File videoFile = new File(videoInfo.path);
            if (!videoFile.exists()) {
                return;
            }
            if (view != null) {
                view.showProgress();
            }
            LiveMeetManager.getInst().startShareVideoFile(videoFile.getAbsolutePath(), null,
                    videoInfo.width, videoInfo.height,
                    videoInfo.backgroupPath, videoInfo.thumbnailPath, videoInfo.length, new com.belrazo.meetsdk.ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void object) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            if (view != null) {
                                view.hideProgress();
                                view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                            }
                        }
                    });
        } else {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        }
    }

    /**
     * Same flow as startShareUrlFile, but starts a web note share instead.
     */
    @Override
    public void startShareWebNote(String url, String urlShortName) {
        if (TextUtils.isEmpty(url)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareWebNote(url, urlShortName, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * For the shared screen, the monitor bitmap is saved as a JPEG at quality 100 in the temp
     * folder, a thumbnail is made from it, and both paths go to the view. A null or recycled
     * bitmap does nothing. Any other item is handed to the view to copy as a page.
     */
    @Override
    public void startSnap(EntityBase item) {
        if (!LiveMeetManager.isMeetInProgress()) {
            return;
        }

        if (item == null) {
            return;
        }

        // page type 80 is the shared meet screen
        boolean isScreen = (item instanceof BinderPage) && (((BinderPage)item).getType() == 80);
        if (isScreen) {
            Bitmap bmp = LiveMeetManager.getInst().getMonitorBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                final String screenBmpPath = ImageUtil.saveAsJPEG(bmp, ApplicationDelegate.getTempFolder(), 100);
                final String screenBmpThumbPath = ImageUtil.createThumbnailImage(ApplicationDelegate.getTempFolder(), screenBmpPath);
                if (view != null) {
                    view.copyCurrentScreenTo(screenBmpPath, screenBmpThumbPath);
                }
            }
        } else {
            if (view != null) {
                view.copyCurrentPageTo(item);
            }
        }
    }

    /**
     * Starts a named whiteboard share; both callbacks only hide the progress.
     */
    @Override
    public void startWhiteBoard(String whiteBoardName) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWhiteBoard(whiteBoardName, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void stopRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxRecordingStatus.STOPPED);
    }

    /**
     * True quits the screen share and false quits the file share. Each success tells the view that
     * share ended. For the screen share, only error code 519 produces a message. With no meet
     * running, the method only logs.
     */
    @Override
    public void stopSharing(boolean sharingMode) {
        if (!LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "stopSharing(), meet not in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        if (sharingMode) {
            LiveMeetManager.getInst().quitScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    if (view != null) {
                        view.hideProgress();
                        view.onScreenShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "stopFileShare(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());

                    if (view != null) {
                        view.hideProgress();
                        if (519 == error.getErrorCode()) {
                            view.showError(ApplicationDelegate.getString(R.string.You_Cant_Stop_The_Screen_Sharing_As_You_Are_Not_Host));
                        }
                    }
                }
            });
        } else {
            LiveMeetManager.getInst().quitFileShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    if (view != null) {
                        view.hideProgress();
                        view.onFileShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "onFailed error=" + error);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * On failure, only error code 1283 produces a message, the no-camera notice; success is
     * ignored.
     */
    @Override
    public void turnOnCamera(int cameraIndex) {
        LiveMeetManager.getInst().startVideo(cameraIndex, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                //ignore
            }

            @Override
            public void onFailed(SessionError error) {
                if (1283 == error.getErrorCode()) {
                    if (view != null) {
                        view.showError(ApplicationDelegate.getString(R.string.There_Is_No_Connected_Camera));
                    }
                }
            }
        });
    }

    /**
     * If others have video, only this user's video is turned off, so the session stays joined to
     * watch them. Otherwise the whole video session is left, matching the rule in
     * checkVideoStatus.
     */
    @Override
    public void turnoffCamera() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            LiveMeetManager.getInst().turnOffMyVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "turnoffCamera failed and errorCode={} errorMsg={}", error.getErrorCode(), error.getErrorMessage());
                }
            });

        } else {
            LiveMeetManager.getInst().leaveVideo();
        }
    }

    /**
     * Forces the speaker state; the view's button follows through speakerStateListener when the
     * manager reports the change.
     */
    @Override
    public void turnonSpeaker(boolean isSpeaker) {
        Log.i(TAG, "turnonSpeaker on = {}", isSpeaker);
        MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (audioManager != null) {
            audioManager.forceSpeakerOn(isSpeaker);
        }
    }

    @Override
    public void unLockMeet() {
        LiveMeetManager.getInst().unlockMeet(new Interactor.Callback() {
            @Override
            public void onCompleted(Object object) {
                Log.i(TAG, "unlock meet success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "unLock Meet(), code={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void unmuteMyself() {
        Log.i(TAG, "unmuteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(null);
        }
    }

    /**
     * Reads the meet id before leaving, so both callbacks use the id of the meet being left.
     * Success hides progress, notifies the end-meet listener, and refreshes the user's personal
     * room if that was the meet. Failure hides progress and reports the error to both the listener
     * and the view.
     */
    private void endMeetNow() {
        final String meetID = LiveMeetManager.getInst().getMeetId();
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                if (view != null) {
                    view.hideProgress();
                }
                if (MXUICustomizer.getOnEndMeetListener() != null && meetID != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetID);
                }
                // When the meet was the user's personal room, the room is unsubscribed and
                // subscribed again, and the fresh object is broadcast through
                // notifyMeetRoomUpdated; subscription errors are ignored.
                if (MyProfileInteractorImpl.getInstance().getPersonalRoom() != null && MyProfileInteractorImpl.getInstance().getPersonalRoom().getSessionKey().equals(meetID)) {
                    MyProfileInteractorImpl.getInstance().unsubscribeMeetRoom(meetID);
                    MyProfileInteractorImpl.getInstance().subscribeMeetRoom(meetID, new Interactor.Callback<BinderObject>() {
                        @Override
                        public void onCompleted(BinderObject object) {
                            MyProfileInteractorImpl.getInstance().notifyMeetRoomUpdated(object);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEndFailed(error.getErrorCode(), error.getErrorMessage());
                }
                if (view != null) {
                    view.onMeetLeftFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Copies every file of the running meet into the target's inner user binder and optional
     * folder, then leaves the meet on success. If no meet is running, or it has no file list or
     * binder object, nothing happens; on a copy error the meet is not left.
     */
    private void copyAllFilesToBinder(UserBinder userBinder, BinderFolder binderFolder) {
        List<BinderFile> files = null;
        BinderObject binderObject = null;

        if (LiveMeetManager.isMeetInProgress()) {
            files = LiveMeetManager.getInst().getAllFiles();
            binderObject = LiveMeetManager.getInst().getBinderObject();
        }
        if (files != null && binderObject != null) {
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderObject, null, null);
            interactor.copyFiles(files, userBinder.getInnerBinder().getUserBinder(), binderFolder, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> result) {
                    leaveMeet();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "copyPages errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }
}
