package com.belrazo.sdk2.call2;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk2.meet.binder.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

/**
 * Completion handler for creating the call log after the outgoing meet is queried. It builds the
 * CallSession for the new call on the manager.
 */
class CallLogCallback implements Interactor.Callback<UserCallLog> {
    final A2Closure14 queryCallback;
    final UserBinder binder;

    CallLogCallback(A2Closure14 queryCallback, UserBinder binder) {
        this.queryCallback = queryCallback;
        this.binder = binder;
    }

    @Override
    public void onCompleted(UserCallLog callLog) {
        Log.i(CallManager.TAG, "createCallLog: completed");
        // A cancel flagged during creation marks this new log as cancelled and leaves the meet
        // instead of publishing a session.
        if (CallManager.access$2100(queryCallback.this$0, queryCallback.val$callback, callLog)) {
            return;
        }

        Call call = new Call(callLog);
        MeetSessionImpl session = new MeetSessionImpl(binder);
        queryCallback.this$0.callSession = new CallSession(call, session);

        queryCallback.val$callback.onCompleted(queryCallback.this$0.callSession);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(CallManager.TAG, "createCallLog: errorCode={}, message={}", errorCode, errorMessage);
        queryCallback.val$callback.onError(errorCode, errorMessage);
        // Without a call log the meet has no call to carry, so it is left.
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }
}
