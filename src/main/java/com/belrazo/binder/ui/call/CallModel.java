/*
 * Contract for the call operations a call screen needs: reject, join, start and cancel a call,
 * with results delivered asynchronously through ApiCallback.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.MeetCall;

public interface CallModel {

    void rejectCall(Meet meet, ApiCallback<Void> callback);

    void joinCall(Meet meet, ApiCallback<MeetCall> callback);

    void startCall(UserBinder binder, User user, String phone, CallConfig config,
                   ApiCallback<MeetCall> callback);

    void cancelCall(int userStatus);

    /**
     * Plain mutable holder for the options passed to startCall. Its fields stay null or false
     * until they are set.
     */
    class CallConfig {
        public UserBinder originalBinder;
        public boolean isAudioOn;
        public boolean isVideoOn;
        public boolean isRecordOn;
    }

}
