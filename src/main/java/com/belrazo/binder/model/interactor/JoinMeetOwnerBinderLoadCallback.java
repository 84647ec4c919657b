/*
 * Finishes the owner branch of a meet join. When the owner's binder load ends, it records whether
 * auto-recording is on as the request's "auto_recording" item, sends the join through the query
 * callback's session object, and then releases the interactor that did the load. If the load
 * fails, the join still goes ahead with auto-recording set to false.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Constants;
import com.belrazo.util.Log;

class JoinMeetOwnerBinderLoadCallback implements Interactor.Callback {
    final JoinMeetQueryCallback queryCallback;
    final BinderInteractor interactor;

    JoinMeetOwnerBinderLoadCallback(JoinMeetQueryCallback queryCallback, BinderInteractor interactor) {
        this.queryCallback = queryCallback;
        this.interactor = interactor;
    }

    @Override
    public void onCompleted(Object result) {
        onLoadCompleted((Constants.BinderState) result);
    }

    public void onLoadCompleted(Constants.BinderState state) {
        Log.i(LiveSessionInteractorImpl.logTag, "load: completed");
        // The flag is read from the interactor that just loaded the owner binder, and before
        // cleanup runs on that interactor.
        queryCallback.request.addDataItem("auto_recording", interactor.isMeetAutoRecordingEnabled());
        queryCallback.impl.joinMeet(queryCallback.request, queryCallback.callback);
        if (interactor != null) {
            interactor.cleanup();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(LiveSessionInteractorImpl.logTag, "load: errorCode={}, message={}", Integer.valueOf(errorCode), message);
        queryCallback.request.addDataItem("auto_recording", Boolean.valueOf(false));
        queryCallback.impl.joinMeet(queryCallback.request, queryCallback.callback);
        if (interactor != null) {
            interactor.cleanup();
        }
    }
}
