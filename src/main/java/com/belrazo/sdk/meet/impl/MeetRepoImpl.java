package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.MockUserObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk2.call2.CallManager;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class MeetRepoImpl implements MeetRepo {

    private static final String TAG = MeetRepoImpl.class.getSimpleName();

    private final UserMeetsInteractor userMeetsInteractor;

    public MeetRepoImpl() {
        userMeetsInteractor = InteractorFactory.getInstance().makeUserMeetsInteractor();
    }

    @Override
    public void acceptMeet(String meetId, final ApiCallback<Meet> callback) {
        Log.i(TAG, "acceptMeet() called with meetId = {}, callback = {}", meetId, callback);
        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                onMeetQueried(userBinder);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "acceptMeet: queryMeet() called with: errCode = {}, errMsg = {}",
                        errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }

            public void onMeetQueried(final UserBinder binder) {
                userMeetsInteractor.acceptMeet(binder, new Interactor.Callback<UserBinder>() {

                    @Override
                    public void onCompleted(UserBinder acceptedBinder) {
                        Log.i(TAG, "acceptMeet() success.");
                        callback.onCompleted(new MeetImpl(binder));
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "acceptMeet() called with: errCode = {}, errMsg = {}",
                                errorCode, errorMessage);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, errorMessage);
                    }
                });
            }
        });
    }

    @Override
    public void cleanup() {
        if (userMeetsInteractor != null) {
            userMeetsInteractor.cleanup();
        }
    }

    @Override
    public void declineMeet(String meetId, final ApiCallback<Void> callback) {
        Log.i(TAG, "declineMeet() called with meetId = {}, callback = {}", meetId, callback);

        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                onMeetQueried(userBinder);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "declineMeet: queryMeet() called with: errCode = {}, errMsg = {}",
                        errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }

            public void onMeetQueried(final UserBinder binder) {
                userMeetsInteractor.declineMeet(binder, new Interactor.Callback<UserBinder>() {

                    @Override
                    public void onCompleted(UserBinder binder) {
                        Log.i(TAG, "declineMeet() success.");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                        Log.e(TAG, "declineMeet() called with: errCode = {}, errMsg = {}",
                                errorCode, errorMessage);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, errorMessage);
                    }
                });
            }
        });
    }

    @Override
    public void deleteMeet(Meet meet, final ApiCallback<Void> callback) {
        Log.i(TAG, "deleteMeet() called with meetId = {}", meet.getID());
        if (userMeetsInteractor != null) {
            userMeetsInteractor.deleteMeet(((MeetImpl) meet).getUserBinder(), new Interactor.Callback<UserBinder>() {

                @Override
                public void onCompleted(UserBinder binder) {
                    Log.i(TAG, "deleteMeet success");
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteMeet Failed called with: errCode = {}, errMsg = {}",
                            errorCode, errorMessage);
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void fetchMeets(final ApiCallback<List<Meet>> callback) {
        Log.i(TAG, "getList() called with callback = {}", callback);
        if (userMeetsInteractor != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 30);
            //add 30 days to the latest,
            long minTime = MyProfileInteractorImpl.getInstance().getCurrentUser().getCreatedTime();
            long maxTime = calendar.getTimeInMillis();
            userMeetsInteractor.retrieveMeetList(minTime, maxTime, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "getList() failed with errorCode = {}, errorMessage = {}",
                            errorCode, errorMessage);
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, errorMessage);
                }

                @Override
                public void onCompleted(Collection<UserBinder> userBinders) {
                    Log.i(TAG, "getList() success with size = {}", userBinders.size());
                    List<UserBinder> meetList = new ArrayList<>(userBinders);
                    callback.onCompleted(toMeetList(meetList));
                }
            });
        }
    }

    @Override
    public List<Meet> getList() {
        throw new UnsupportedOperationException("Use API fetchMeets() instead.");
    }

    @Override
    public void joinMeet(final String meetId, final ApiCallback<MeetSession> apiCallback) {
        Log.i(TAG, "joinMeet() called with: meetID = {}, apiCallback = {}", meetId, apiCallback);
        if (isMeetInProgress()) {
            Log.e(TAG, "joinMeet: another meet in progress");
            apiCallback.onError(8, ErrorCodeUtils.convertToSDKErrorMessage(8));
            return;
        }

        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.i(TAG, "queryMeetByMeetId: completed");
                if (userBinder != null && userBinder.isUCMeet()) {
                    joinAudioCall(userBinder, apiCallback);
                } else {
                    joinNormalMeet(meetId, apiCallback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "queryMeetByMeetId: errorCode={}, errorMsg={}", errorCode, errorMsg);
                joinNormalMeet(meetId, apiCallback);
            }
        });
    }

    private void joinNormalMeet(final String meetId, final ApiCallback<MeetSession> apiCallback) {
        Log.i(TAG, "joinNormalMeet: meetId={}", meetId);
        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinMeet: onMeetJoinFailed() called with: errCode = {}, errMsg = {}",
                        errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMsg);
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {

            }

            @Override
            public void onMeetJoined(String meetID) {
                Log.i(TAG, "joinMeet() success with meetID = {}", meetID);
                makeMeetSession(meetID, apiCallback);
            }
        }, null);
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Meet> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);
        if (userMeetsInteractor != null) {
            userMeetsInteractor.setOnUserMeetCallback(new UserMeetsInteractor.OnUserMeetCallback() {
                @Override
                public void onMeetsUpdated(List<UserBinder> userBinders) {
                    Log.i(TAG, "setOnChangedListener() onMeetsUpdated() called with meet.size = {}",
                            userBinders.size());
                    listener.onUpdated(toMeetList(userBinders));
                }

                @Override
                public void onMeetsCreated(List<UserBinder> userBinders) {
                    Log.i(TAG, "setOnChangedListener() onMeetsCreated() called with meet.size = {}",
                            userBinders.size());
                    listener.onCreated(toMeetList(userBinders));
                }

                @Override
                public void onMeetsDeleted(List<UserBinder> userBinders) {
                    Log.i(TAG, "setOnChangedListener() onMeetsDeleted() called with meet.size = {}",
                            userBinders.size());
                    listener.onDeleted(toMeetList(userBinders));
                }
            });
            userMeetsInteractor.subscribeMeets(null);
        }
    }

    @Override
    public void startMeetWithMeetID(final String meetId, final ApiCallback<MeetSession> apiCallback) {
        Log.i(TAG, "startMeetWithMeetID() called with: meetID = {}, apiCallback = {}", meetId, apiCallback);
        if (isMeetInProgress()) {
            Log.e(TAG, "startMeetWithMeetID: another meet in progress");
            apiCallback.onError(8, ErrorCodeUtils.convertToSDKErrorMessage(8));
            return;
        }

        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder userBinder) {
                onMeetQueried(userBinder);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "startMeetWithMeetID: queryMeet() called with: errCode = {}, errMsg = {}",
                        errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMessage);
            }

            public void onMeetQueried(final UserBinder binder) {
                LiveMeetManager.getInst().startScheduledMeet(binder, null, new LiveMeetManager.OnMeetStartCallback() {
                    @Override
                    public void onMeetStartFailed(int errCode, String errMsg) {
                        Log.e(TAG, "startMeetWithMeetID: onMeetStartFailed() called with: errCode = {}, errMsg = {}",
                                errCode, errMsg);
                        errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                        errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        apiCallback.onError(errCode, errMsg);
                    }

                    @Override
                    public void onMeetStarted(String meetId) {
                        MeetSessionImpl meetSession;

                        meetSession = new MeetSessionImpl(binder);
                        apiCallback.onCompleted(meetSession);
                    }
                }, null);
            }
        });
    }

    @Override
    public void startMeetWithTopic(String topic, final ApiCallback<MeetSession> apiCallback) {
        Log.i(TAG, "startMeetWithTopic() called with: topic = {}, apiCallback = {}", topic, apiCallback);
        startMeetByTopicWithOrg(topic, null, "", "", apiCallback);
    }

    @Override
    public void startMeetWithTopic(String topic, Chat originalChat, final ApiCallback<MeetSession> apiCallback) {
        Log.i(TAG, "startMeetWithTopic() called with: topic = {}, originalChat = {}, apiCallback = {}", topic, originalChat, apiCallback);
        startMeetByTopicWithOrg(topic, originalChat == null ? null : originalChat.getId(), "", "", apiCallback);
    }

    @Override
    public void startMeetWithTopic(String topic, String orgId, String uniqueId, final ApiCallback<MeetSession> apiCallback) {
        Log.i(TAG, "startMeetWithTopic() called with: topic = {}, orgId = {}, uniqueId = {}, apiCallback = {}", topic, orgId, uniqueId, apiCallback);
        startMeetByTopicWithOrg(topic, null, orgId, uniqueId, apiCallback);
    }

    @Override
    public void startMeetWithTopic(String topic, Chat originalChat, String orgId, String uniqueId, final ApiCallback<MeetSession> apiCallback) {
        Log.i(TAG, "startMeetWithTopic() called with: topic = {}, Chat = {}, orgId = {}, uniqueId = {}, apiCallback = {}",
                topic, originalChat, orgId, uniqueId, apiCallback);
        startMeetByTopicWithOrg(topic, originalChat == null ? null : originalChat.getId(), orgId, uniqueId, apiCallback);
    }

    private boolean isMeetInProgress() {
        return LiveMeetManager.isMeetInProgress();
    }

    private void makeMeetSession(String meetId, final ApiCallback<MeetSession> apiCallback) {
        if (!isMeetInProgress()) {
            apiCallback.onError(8, ErrorCodeUtils.convertToSDKErrorMessage(8));
            return;
        }

        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {

            @Override
            public void onCompleted(UserBinder binder) {
                Log.i(TAG, "makeMeetSession success with meetId = {}", binder.getSessionKey());
                MeetSessionImpl meetSession = new MeetSessionImpl(binder);
                apiCallback.onCompleted(meetSession);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "makeMeetSession onError() called with: errCode = {}, errMsg = {}",
                        errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMessage);
            }
        });
    }

    private List<Meet> toMeetList(List<UserBinder> binders) {
        List<Meet> meets = null;
        if (binders != null && !binders.isEmpty()) {
            meets = new ArrayList<Meet>();
            for (UserBinder binder : binders) {
                meets.add(new MeetImpl(binder));
            }
        }
        return meets;
    }

    private void startMeetByTopic(String topic, final String originalChatId, final ApiCallback<MeetSession> apiCallback) {
        LiveMeetManager.getInst().startMeet(topic, originalChatId == null ? "" : originalChatId, false, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                Log.e(TAG, "startMeetWithTopic: onMeetStartFailed() called with: errCode = {}, errMsg = {}",
                        errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMsg);
            }

            @Override
            public void onMeetStarted(String meetId) {
                Log.i(TAG, "startMeetWithTopic: startMeet success with meetId = {}", meetId);
                makeMeetSession(meetId, apiCallback);
            }
        });
    }

    /**
     * Starts an audio call with the given user.
     *
     * @param user to be called
     */
    private void startAudioCallWithUser(String topic, User user, String originalChatId, final ApiCallback<MeetSession> apiCallback) {
        CallModel.CallConfig callConfig = null;
        if (!StringUtils.isEmpty(originalChatId)) {
            UserBinder binder = UserBinderUtils.getUserBinder(originalChatId);
            if (binder != null) {
                callConfig = new CallModel.CallConfig();
                callConfig.originalBinder = binder;
            }
        }

        LiveMeetManager.getInst().startAudioCall(topic, user, callConfig, new ApiCallback<MeetCall>() {
            @Override
            public void onCompleted(MeetCall meetCall) {
                onCallStarted(meetCall);
            }

            public void onCallStarted(MeetCall meetCall) {
                Log.e(TAG, "startAudioCall: completed");

                MXAudioCallManager.getInstance().setCallSession(meetCall);

                if (null != apiCallback) {
                    MeetCall callv1 = meetCall;
                    MeetSession meetSession = callv1.getSession();
                    apiCallback.onCompleted(meetSession);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "startAudioCall: errorCode={}, errorMsg={}", errorCode, errorMessage);

                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                if (null != apiCallback) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private void joinAudioCall(UserBinder meetBinder, final ApiCallback<MeetSession> apiCallback) {
        Log.i(TAG, "joinAudioCall: meetBinder={}", meetBinder);
        MeetImpl meet = new MeetImpl(meetBinder);
        LiveMeetManager.getInst().joinAudioCall(meet, new ApiCallback<MeetCall>() {
            @Override
            public void onCompleted(MeetCall meetCall) {
                onCallJoined(meetCall);
            }

            public void onCallJoined(MeetCall meetCall) {
                MXAudioCallManager.getInstance().setCallSession(meetCall);
                if (null != apiCallback) {
                    apiCallback.onCompleted(meetCall.getSession());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                if (null != apiCallback) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private void startMeetByTopicWithOrg(final String topic, final String originalChatId, final String orgId,
                                         final String uniqueId, final ApiCallback<MeetSession> apiCallback) {
        Log.i(TAG, "startMeetWithTopic() called with: topic = {}, apiCallback = {}", topic, apiCallback);
        if (isMeetInProgress()) {
            Log.e(TAG, "startMeetWithTopic: another meet in progress");
            apiCallback.onError(8, ErrorCodeUtils.convertToSDKErrorMessage(8));
            return;
        }

        if (!StringUtils.isEmpty(uniqueId)) {
            CallManager.getInstance().getContactWithUniqueId(uniqueId,
                    StringUtils.isEmpty(orgId) ? ChatClient.getMyProfile().getOrgId() : orgId, new ApiCallback<User>() {
                @Override
                public void onCompleted(User result) {
                    onUserResolved(result);
                }

                public void onUserResolved(User user) {
                    if (null == user) {
                        MockUserObject mockUserObject = new MockUserObject(StringUtils.isEmpty(orgId) ? ChatClient.getMyProfile().getOrgId() : orgId, uniqueId);
                        user = new UserImpl(mockUserObject);
                    }
                    startAudioCallWithUser(topic, user, originalChatId, apiCallback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "startMeetWithTopic: errorCode={}, errorMsg={}", errorCode, errorMessage);

                    MockUserObject mockUserObject = new MockUserObject(StringUtils.isEmpty(orgId) ? ChatClient.getMyProfile().getOrgId() : orgId, uniqueId);
                    UserImpl user = new UserImpl(mockUserObject);
                    startAudioCallWithUser(topic, user, originalChatId, apiCallback);
                }
            });
        } else {
            startMeetByTopic(topic, originalChatId, apiCallback);
        }
    }
}
