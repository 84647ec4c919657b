/*
 * Receives the result of creating a call log while an outgoing call is being set up. On success it
 * first checks for cancellation, then pairs a Call built from the log with a MeetSessionImpl over
 * the queried binder, stores that CallSession on the manager and hands it to the caller. On
 * failure it reports the error and leaves or ends the live meet.
 */
package com.belrazo.sdk2.call2;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk2.meet.binder.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

class CallLogCallback implements Interactor.Callback<UserCallLog> {
    final QueryMeetSessionCallback queryCallback;
    final UserBinder binder;

    CallLogCallback(QueryMeetSessionCallback queryCallback, UserBinder binder) {
        this.queryCallback = queryCallback;
        this.binder = binder;
    }

    @Override
    public void onCompleted(UserCallLog callLog) {
        Log.i(CallManager.TAG, "createCallLog: completed");
        // A cancelled caller gets no session: tryCancelCall writes CANCELED to this new log,
        // leaves the meet and clears the flag.
        if (CallManager.tryCancelCall(queryCallback.manager, queryCallback.callback, callLog)) {
            return;
        }

        Call call = new Call(callLog);
        MeetSessionImpl session = new MeetSessionImpl(binder);
        queryCallback.manager.callSession = new CallSession(call, session);

        queryCallback.callback.onCompleted(queryCallback.manager.callSession);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(CallManager.TAG, "createCallLog: errorCode={}, message={}", errorCode, errorMessage);
        queryCallback.callback.onError(errorCode, errorMessage);
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }
}
