/*
 * Callbacks that a participant-list screen implements so ParticipantPresenterImpl can push roster
 * changes, waiting-room users, audio quality, footer and invite state, and feedback messages to
 * it.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;

import java.util.List;

public interface ParticipantView extends MvpView {

    void onPresenterChanged();

    void onUserRosterEnter(SessionRoster roster);

    void onUserRosterLeft(SessionRoster roster);

    void onUserRosterUpdated(SessionRoster roster);

    void onRoomUsersCreated(List<SessionRoster> rosterList);

    void onRoomUsersDeleted(List<SessionRoster> rosterList);

    void onRoomUsersUpdate(List<SessionRoster> rosterList);

    void setListItems(List<Participant> list);

    void setRoomUsers(List<SessionRoster> list);

    void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> audioQuality);

    /**
     * The presenter passes true only when the chosen roster is confirmed as the same user as the
     * local roster.
     */
    void updateFooterView(boolean isHostRoster);

    void showInviteSuccess();

    void canInviteMember(boolean result);

    /**
     * The presenter passes R.string resource ids.
     */
    void showToastMessage(int id);

    void showAlert(int id);
}
