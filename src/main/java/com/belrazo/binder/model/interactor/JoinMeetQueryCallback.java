/*
 * Decides how to join a meet once the meet's binder has been queried. If the query fails, returns
 * no binder, or returns a binder the user does not own, the stored request goes straight to
 * joinMeet. Only for the owner does it first load the binder in a new interactor;
 * JoinMeetOwnerBinderLoadCallback then adds the auto-recording flag and does the join.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.util.Log;

class JoinMeetQueryCallback implements Interactor.Callback {
    final LiveSessionInteractorImpl impl;
    final JsonRequest request;
    final Interactor.Callback callback;

    JoinMeetQueryCallback(LiveSessionInteractorImpl impl, JsonRequest request, Interactor.Callback callback) {
        this.impl = impl;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Object result) {
        onQueryMeetCompleted((UserBinder) result);
    }

    public void onQueryMeetCompleted(UserBinder binder) {
        Log.d(LiveSessionInteractorImpl.logTag, "queryMeet-onCompleted");
        if (binder == null || !binder.isOwner()) {
            impl.joinMeet(request, callback);
            return;
        }
        Log.i(LiveSessionInteractorImpl.logTag, "queryMeet-onCompleted: i'm original host");
        BinderInteractor interactor = new BinderInteractorImpl();
        // The interactor is made for this one load only, and the load callback cleans it up.
        interactor.init(null);
        interactor.load(binder, new JoinMeetOwnerBinderLoadCallback(this, interactor));
    }

    @Override
    public void onError(int errorCode, String message) {
        impl.joinMeet(request, callback);
    }
}
