/*
 * Declares a meet join-status interactor. init supplies the binder and a listener, subscribe and
 * unsubscribe open and close status updates, and OnMeetStatusCallback receives roster arrivals and
 * departures plus decline, not-joined and meet-end events.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;

public interface MeetStatusInteractor extends Interactor {
    interface OnMeetStatusCallback {

        void onUserRosterEnter(SessionRoster roster);

        void onUserRosterLeft(SessionRoster roster);

        void onUserNotJoin();

        void onUserDeclined();

        void onMeetEnded();

        /**
         * The subscribe request was refused, at once or later.
         */
        void onSubscribeMeetFailed(int code, String message);
    }

    void init(UserBinder binder, OnMeetStatusCallback listener);

    void cleanup();

    void subscribe();

    void unsubscribe();
}
