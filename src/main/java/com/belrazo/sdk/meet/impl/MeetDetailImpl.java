/*
 * Edits the agenda or topic of one meet by first loading the meet's binder through a
 * BinderInteractor and then sending the change through a UserMeetsInteractor, reporting the
 * outcome through the caller's ApiCallback. Both interactors come from the shared
 * InteractorFactory at construction and are held for the life of this object, with cleanup
 * releasing them. Each update is a two-step asynchronous chain: the load must succeed before
 * updateMeet runs, and an error at either step is mapped to an SDK error code and message. On
 * success the caller gets a new Meet built from the returned UserBinder, while the Meet given to
 * the constructor is left as it was.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;
import com.belrazo.util.Log;

public class MeetDetailImpl implements MeetDetail {

    private final static String logTag = "MeetDetailImpl";

    /**
     * Must be a MeetImpl: both update methods cast it to reach its UserBinder, so any other Meet
     * implementation throws ClassCastException there.
     */
    private final Meet meet;
    private final UserMeetsInteractor userMeetsInteractor;
    private final BinderInteractor binderInteractor;

    public MeetDetailImpl(Meet meet) {
        this.meet = meet;
        // Interactors are requested once here and reused by every update call on this object;
        // release them through cleanup when the object is no longer needed.
        this.userMeetsInteractor = InteractorFactory.getInstance().makeUserMeetsInteractor();
        this.binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
    }

    @Override
    public void cleanup() {
        // The null checks let cleanup run without throwing even if the factory returned null for
        // either interactor.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        if (userMeetsInteractor != null) {
            userMeetsInteractor.cleanup();
        }
    }

    @Override
    public void updateMeetAgenda(final String agenda, final ApiCallback<Meet> apiCallback) {
        Log.i(logTag, "updateMeetAgenda() called with: meetID = {}, new agenda = {}, apiCallback = {}", meet.getID(), agenda, apiCallback);
        // The binder ID from the wrapped meet's UserBinder is the key for the load step that must
        // finish before the update.
        final String binderID = ((MeetImpl) meet).getUserBinder().getBinderId();
        // The update is issued only from the load's success callback, and
        // isMeetAutoRecordingEnabled is read from the same binderInteractor there, so the
        // auto-recording value passed along is the one current after the load.
        UserBinderUtils.loadBinder(binderInteractor, binderID, new ApiCallback<BinderObject>() {

            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(logTag, "updateMeetAgenda() loadBinder() success!");
                if (userMeetsInteractor != null) {
                    // The agenda goes in the fifth argument and the topic slot is null, the mirror
                    // image of updateMeetTopic.
                    userMeetsInteractor.updateMeet(((MeetImpl) meet).getUserBinder(), null, 0, 0, agenda, binderInteractor.isMeetAutoRecordingEnabled(), null, new Interactor.Callback<UserBinder>(){

                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            Log.i(logTag, "updateMeetAgenda() success!");
                            // Hands back a fresh MeetImpl snapshot of the updated binder; callers
                            // should use it, because MeetImpl fields are final and the old Meet
                            // still reports the previous agenda.
                            apiCallback.onCompleted(new MeetImpl(userBinder));
                        }

                        @Override
                        public void onError(int errCode, String errMessage) {
                            Log.e(logTag, "updateMeetAgenda() failed with errorCode = {}, error message = {}", errCode, errMessage);
                            // The code is converted first and the message is then derived from the
                            // converted code, so the caller never sees the original errMessage,
                            // which only reaches the log.
                            errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                            errMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                            apiCallback.onError(errCode, errMessage);
                        }
                    });
                }
            }

            @Override
            public void onError(int errCode, String errMessage) {
                Log.e(logTag, "updateMeetAgenda() loadBinder() failed, errorCode={}, message={}", errCode, errMessage);
                // Same mapping as the update failure, so the caller gets an SDK code and message
                // whichever of the two steps failed.
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMessage);
            }
        });
    }

    @Override
    public void updateMeetTopic(final String topic, final ApiCallback<Meet> apiCallback) {
        Log.i(logTag, "updateMeetTopic() called with: meetID = {}, new topic = {}, apiCallback = {}", meet.getID(), topic, apiCallback);
        final String binderID = ((MeetImpl) meet).getUserBinder().getBinderId();
        UserBinderUtils.loadBinder(binderInteractor, binderID, new ApiCallback<BinderObject>() {

            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(logTag, "updateMeetTopic() loadBinder() success!");
                if (userMeetsInteractor != null) {
                    // Same chain as updateMeetAgenda, with the topic in the second argument and
                    // null in the agenda slot.
                    userMeetsInteractor.updateMeet(((MeetImpl) meet).getUserBinder(), topic, 0, 0, null, binderInteractor.isMeetAutoRecordingEnabled(), null, new Interactor.Callback<UserBinder>(){

                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            Log.i(logTag, "updateMeetTopic() success!");
                            apiCallback.onCompleted(new MeetImpl(userBinder));
                        }

                        @Override
                        public void onError(int errCode, String errMessage) {
                            Log.e(logTag, "updateMeetTopic() failed with errorCode = {}, error message = {}", errCode, errMessage);
                            errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                            errMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                            apiCallback.onError(errCode, errMessage);
                        }
                    });
                }
            }

            @Override
            public void onError(int errCode, String errMessage) {
                Log.e(logTag, "updateMeetTopic() loadBinder() failed, errorCode={}, message={}", errCode, errMessage);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMessage);
            }
        });
    }
}
