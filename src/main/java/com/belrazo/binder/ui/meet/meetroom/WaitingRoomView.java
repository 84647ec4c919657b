/*
 * Screen contract driven by the waiting room presenter: entering the waiting room, meet or meet
 * room, join results and errors, auto-join, the denial notice and leaving.
 */
package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpView;

public interface WaitingRoomView extends MvpView {

    void enterWaitingRoom(BinderObject binderObject, String follow_me);

    void joinMeet(String id);

    void joinMeetRoom(String id, BinderObject binderObject);

    void joinMeetSuccess();

    void showJoinError();

    void showJoinError(final int errCode, final String errMsg);

    void showJoinErrorLimit();

    void autoJoinMeet();

    void showNotAvailable();

    void leaveMeetingRoom();
}
