package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The waiting room of a meet joined without an account: it enters the room's users, waits for
 * the host, and joins the meet (and its audio) once the host is there.
 */
public interface WaitingRoomPresenter extends MvpPresenter<WaitingRoomView, BinderObject> {
    void subscribeRoomUsers(BinderObject binder);

    void checkHostExist(String meetId);

    void createRoomUser(String meetId, BinderObject binder, String currentUserName);

    void checkJoin(String meetId);

    void autoJoinMeet(String meetId);

    void joinMeet(String meetId, String displayName);

    void joinAudio();

    void leaveMeetRoom();
}
