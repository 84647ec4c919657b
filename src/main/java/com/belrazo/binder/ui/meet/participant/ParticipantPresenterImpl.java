/*
 * Presenter for a meeting's participant list. It relays roster, audio-quality and lock-state
 * events from the MxMeetBusProvider bus to a ParticipantView, and it forwards user actions (mute,
 * unmute, invite, host and presenter changes, expel, approve or deny waiting users) to the
 * LiveMeetManager singleton or to a BinderInteractorImpl. The expected order is: initialize
 * registers on the bus, onViewCreate attaches the view and records the host and self rosters, and
 * subscribeRoomUsers creates the interactor. At the end, onViewDestroy detaches the view and
 * cleanup unregisters and releases the interactor. Async callbacks check the view for null because
 * results can arrive after the view is gone.
 */
package com.belrazo.binder.ui.meet.participant;

import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParticipantPresenterImpl implements ParticipantPresenter {
    private static final String LOG_TAG = "ParticipantPresenterImpl";
    /**
     * Null until onViewCreate and again after onViewDestroy, so every use is guarded.
     */
    private ParticipantView view;
    /**
     * Created only by subscribeRoomUsers and cleared by cleanup; onApproved and onDenied do
     * nothing while it is null.
     */
    private BinderInteractorImpl interactor;
    /**
     * Set only in onViewCreate; sameUserWithHost returns early while it is null.
     */
    private SessionRoster myRoster = null;
    /**
     * Captured once in onViewCreate, so later host changes do not update it.
     */
    private SessionRoster hostRoster = null;
    /**
     * Appended to in onRoomUsersUpdated with no duplicate check, so a roster reported approved in
     * several updates appears several times; onRemoveApproveRoster removes every matching entry.
     */
    private List<SessionRoster> approvedRosters = new ArrayList<>();

    /**
     * Does not clear the view. After this call, approve and deny requests are ignored until
     * subscribeRoomUsers runs again.
     */
    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public boolean isMeetLocked() {
        return LiveMeetManager.getInst().isMeetLocked();
    }

    /**
     * The progress indicator is hidden on both outcomes, and a failure shows no message.
     */
    @Override
    public void leaveVoip() {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().leaveAudio(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Does nothing unless a meeting is in progress. The local user is muted through the VoIP
     * provider; anyone else is sent to mutePeers as a one-element list, and only that path alerts
     * on failure.
     */
    @Override
    public void mute(SessionRoster roster) {
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            List<Participant> participants = new ArrayList<>();
            participants.add(roster);
            if (view != null) {
                view.showProgress();
            }
            if (roster.isMyself()) {
                LiveMeetManager.getInst().getVoipProvider().muteSelf(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
            } else {
                LiveMeetManager.getInst().mutePeers(participants, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (view != null) {
                            view.hideProgress();
                            view.showAlert(R.string.Audio_connection_failed_Please_try_again);
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs both the local roster and a running meeting; the outcome is reported by toast or
     * alert, without a progress indicator.
     */
    @Override
    public void muteAll() {
        if (LiveMeetManager.getInst().getMyRoster() == null) return;

        if (LiveMeetManager.getInst().isMeetInProgress()) {
            LiveMeetManager.getInst().muteAll(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.showToastMessage(R.string.Muted_Successfully);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.showAlert(R.string.Failed_to_Mute);
                    }
                }
            });
        }
    }

    /**
     * Passes a null callback, so the view gets no feedback; skipped when no VoIP provider exists.
     */
    @Override
    public void muteMyself() {
        Log.i(LOG_TAG, "muteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        }
    }

    /**
     * Marks a waiting-room user as approved through the interactor and hides progress on either
     * result.
     */
    @Override
    public void onApproved(SessionRoster roster) {
        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.setRoomUserStatus(roster, Constants.WaitingStatus.approved, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Only quality updates are handled; the event tag is cast unchecked to a list of quality data,
     * and other ids are ignored.
     */
    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.AudioEvent.onAudioQualityUpdated:
                List<VoipProvider.VoipQualityData> audioQuality = (List<VoipProvider.VoipQualityData>) event.getTag();
                if (view != null) {
                    view.notifyAudioQualityUpdated(audioQuality);
                }
                break;
        }
    }

    /**
     * Marks the roster denied; both results are ignored.
     */
    @Override
    public void onDenied(SessionRoster roster) {
        if (interactor != null) {
            interactor.setRoomUserStatus(roster, Constants.WaitingStatus.denied, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /**
     * Matches on user id with TextUtils.equals, so two null ids also match. Removal goes through
     * the iterator to avoid ConcurrentModificationException. Example: the list holds [A(u1),
     * B(u2), C(u1)] and the roster has id u1; A and C are denied and the list becomes [B].
     */
    @Override
    public void onRemoveApproveRoster(SessionRoster roster) {
        if (roster != null && approvedRosters.size() > 0) {
            Iterator<SessionRoster> it = approvedRosters.iterator();
            while (it.hasNext()) {
                SessionRoster r = it.next();
                if (TextUtils.equals(roster.getUserId(), r.getUserId())) {
                    onDenied(r);
                    it.remove();
                }
            }
        }
    }

    /**
     * Expels the participant from the meeting; the result is only logged.
     */
    @Override
    public void onRemoveParticipant(SessionRoster roster) {
        LiveMeetManager.getInst().expelUser(roster, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(LOG_TAG, "onRemoveParticipant sucess");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "invonRemoveParticipantite(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Host changes and presenter changes both trigger onPresenterChanged; unknown ids are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterEnter:
                if (view != null) {
                    view.onUserRosterEnter(event.roster);
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterLeft:
                if (view != null) {
                    view.onUserRosterLeft(event.roster);
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterUpdated:
                if (view != null) {
                    view.onUserRosterUpdated(event.roster);
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onPresenterChanged:
                if (view != null) {
                    view.onPresenterChanged();
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onHostChanged:
                if (view != null) {
                    view.onPresenterChanged();
                }
                break;
        }
    }

    /**
     * Only detaches the view; the bus registration and the interactor stay until cleanup.
     */
    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Picks one contact channel. A team roster is invited by team id only. Otherwise email wins
     * over identify id, which wins over participant id. Example: email empty, identifyId "x",
     * participant id "y" gives identifyIds ["x"] and the other lists empty.
     */
    @Override
    public void reInvite(SessionRoster roster) {
        if (roster == null) {
            Log.w(LOG_TAG, "reInvite(), <roster> cannot be null!");
            return;
        }
        String email = roster.getEmail();
        // The participant id is what gets sent in the phone list.
        String phone = roster.getParticipantId();
        String identifyId = roster.getIdentifyId();
        List<String> emails = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> identifyIds = new ArrayList<>();
        if (roster.isTeamRoster()) {
            UserTeam team = roster.getTeam();
            if (team != null && !org.apache.commons.lang3.StringUtils.isEmpty(team.getTeamId())) {
                teamIds.add(team.getTeamId());
            }
        } else {
            if (!org.apache.commons.lang3.StringUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(identifyId)) {
                identifyIds.add(identifyId);
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(phone)) {
                phones.add(phone);
            }
        }
        // When no usable value was found, only a warning is logged and no invite is sent.
        if (emails.size() > 0 || phones.size() > 0 || teamIds.size() > 0 || identifyIds.size() > 0) {
            LiveMeetManager.getInst().invite(emails, phones, identifyIds, teamIds, null, null, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.showInviteSuccess();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(LOG_TAG, "invite(), errorCode={}, message={}", error.getErrorCode(), error.getErrorMessage());
                }
            });
        } else {
            Log.w(LOG_TAG, "reInvite(), invalid parameters!");
        }
    }

    /**
     * Asks to take the host role back; neither outcome changes the view.
     */
    @Override
    public void reclaimHost() {
        LiveMeetManager.getInst().reclaimHost(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {

            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {

                }
            }
        });
    }

    /**
     * Uses the host captured at onViewCreate, not the current host.
     */
    @Override
    public void sameUserWithHost() {
        sameUserWithHost(hostRoster);
    }

    @Override
    public void setHostTo(SessionRoster roster) {
        LiveMeetManager.getInst().setHostTo(roster);
    }

    @Override
    public void setPresenterTo(SessionRoster roster) {
        LiveMeetManager.getInst().setPresenterTo(roster);
    }

    /**
     * Each call builds a new interactor bound to the meeting's binder object. The room-user
     * callback is installed before subscribing.
     */
    @Override
    public void subscribeRoomUsers() {
        interactor = new BinderInteractorImpl(LiveMeetManager.getInst().getBinderObject());
        interactor.setOnRoomUserCallback(new BinderInteractor.OnRoomUserCallback() {
            @Override
            public void onRoomUsersCreated(List<SessionRoster> rosterList) {
                if (view != null) {
                    // remove joined rosters
                    List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
                    Iterator<SessionRoster> it = rosterList.iterator();
                    // With no participants, the list reaches the view unfiltered.
                    if (participants != null && participants.size() > 0) {
                        while (it.hasNext()) {
                            SessionRoster roster = it.next();
                            String userId = roster.getUserId();
                            if (!org.apache.commons.lang3.StringUtils.isEmpty(userId)) {
                                for (Participant participant : participants) {
                                    SessionRoster sr = (SessionRoster) participant;
                                    // The cast assumes every participant is a SessionRoster. A
                                    // participant whose user id is null never matches.
                                    if (userId.equals(sr.getUserId()) && sr.getInvitedState() == SessionRoster.InviteState.JOINED) {
                                        it.remove();
                                        onApproved(roster);
                                        // Stops after the first match, because the roster is
                                        // already removed and a second it.remove() would throw
                                        // IllegalStateException.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The view is not called when every user was filtered out.
                    if (rosterList.size() > 0) {
                        view.onRoomUsersCreated(rosterList);
                    }
                }
            }

            @Override
            public void onRoomUsersDeleted(List<SessionRoster> rosterList) {
                if (view != null) {
                    view.onRoomUsersDeleted(rosterList);
                }
            }

            @Override
            public void onRoomUsersUpdated(List<SessionRoster> rosterList) {
                // Approved rosters are recorded even when no view is attached.
                if (rosterList != null && rosterList.size() > 0) {
                    for (SessionRoster roster : rosterList) {
                        if (roster.getWaitingStatus() == Constants.WaitingStatus.approved) {
                            approvedRosters.add(roster);
                        }
                    }
                }
                if (view != null) {
                    view.onRoomUsersUpdate(rosterList);
                }
            }
        });
        interactor.subscribeRoomUsers(new Interactor.Callback<List<SessionRoster>>() {
            @Override
            public void onCompleted(List<SessionRoster> result) {
                // Delivers the initial room-user list; a null result is ignored.
                if (view != null && result != null) {
                    view.setRoomUsers(result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "onError subscribeMeetRoom with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Unlike mute, there is no self branch: any roster goes through unmutePeers, and failures only
     * hide progress.
     */
    @Override
    public void unmute(SessionRoster roster) {
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            List<Participant> participants = new ArrayList<>();
            participants.add(roster);
            if (view != null) {
                view.showProgress();
            }
            LiveMeetManager.getInst().unmutePeers(participants, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void unmuteMyself() {
        if (view != null) {
            view.showProgress();
        }
        // Casts the provider to AudioProviderImpl, so another provider type throws
        // ClassCastException.
        AudioProviderImpl voipProvider = (AudioProviderImpl) LiveMeetManager.getInst().getVoipProvider();
        if (voipProvider != null) {
            voipProvider.unmuteSelf(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void initialize(Void aVoid) {
        MxMeetBusProvider.register(this);
    }

    /**
     * Gives the view every current participant, then scans them for host and self. The cast
     * assumes each participant is a SessionRoster; if several are marked host, the last one wins.
     */
    @Override
    public void onViewCreate(ParticipantView view) {
        this.view = view;

        List<Participant> allPaticipants = LiveMeetManager.getInst().getAllParticipants();
        this.view.setListItems(allPaticipants);

        for (Participant sr : allPaticipants) {
            SessionRoster r = (SessionRoster) sr;
            if (r.isHost()) {
                hostRoster = r;
            }
            if (sr.isMyself()) {
                myRoster = r;
            }
        }
    }

    /**
     * Returns early if either roster is unknown. The footer gets false for the local user;
     * otherwise the meeting manager's same-user check decides, with true on completion and false
     * on failure.
     */
    @Override
    public void sameUserWithHost(SessionRoster roster) {
        if (roster == null || myRoster == null) return;
        if (roster.isMyself()) {
            if (view != null) {
                view.updateFooterView(false);
            }
        } else {
            LiveMeetManager.getInst().IsSameUser(roster, myRoster, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.updateFooterView(true);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.updateFooterView(false);
                    }
                }
            });
        }
    }

    /**
     * param1 is cast to Boolean and unboxed, so a null value would throw NullPointerException.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetSelfEvent.Callback_onLockeStateChanged:
                if (view != null) {
                    view.canInviteMember((Boolean) event.param1);
                }
                break;
        }
    }
}
