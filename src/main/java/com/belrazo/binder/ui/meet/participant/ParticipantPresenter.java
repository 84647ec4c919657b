/*
 * Operations the participant list fragment calls on its presenter: meeting-lock query, audio mute
 * and VoIP control, host and presenter changes, re-invites, waiting-room approval and removal, and
 * room-user subscription. The presenter drives a ParticipantView and takes a Void initialize
 * argument.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface ParticipantPresenter extends MvpPresenter<ParticipantView, Void> {

    boolean isMeetLocked();

    void muteAll();

    void reclaimHost();

    void leaveVoip();

    void mute(SessionRoster roster);

    void sameUserWithHost();

    void sameUserWithHost(SessionRoster roster);

    void muteMyself();

    void unmuteMyself();

    void unmute(SessionRoster roster);

    void reInvite(SessionRoster roster);

    void onApproved(SessionRoster roster);

    void onDenied(SessionRoster roster);

    void onRemoveParticipant(SessionRoster roster);

    void onRemoveApproveRoster(SessionRoster roster);

    void setHostTo(SessionRoster roster);

    void setPresenterTo(SessionRoster roster);

    void subscribeRoomUsers();
}
