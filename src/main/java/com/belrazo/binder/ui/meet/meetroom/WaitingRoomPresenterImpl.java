/*
 * Presents a meeting waiting room by watching the room's user list through a binder interactor and
 * tracking the current user's own roster entry. When that entry is approved, the view is told to
 * auto-join; when it is denied, the view shows an unavailable notice. Join requests go to
 * LiveMeetManager, whose callbacks toggle progress and report success or errors to the view.
 * onViewCreate registers with both event buses and onViewDestroy unregisters, so bus events reach
 * the presenter only between those calls. The autoJoinDone flag is shared by the first
 * subscription result and later update callbacks, so the view's auto-join fires at most once per
 * presenter.
 */
package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkErrors;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Also serves as the interactor's room-user callback, so the interactor's created, deleted and
 * updated events arrive in the onRoomUsers methods below.
 */
public class WaitingRoomPresenterImpl implements BinderInteractor.OnRoomUserCallback, WaitingRoomPresenter {
    final static String TAG = "WaitingRoomPresenterImpl";

    WaitingRoomView view;
    BinderInteractorImpl interactor;
    /**
     * Set once the view has been told to auto-join and never cleared, so a later approved status
     * does not trigger a second join.
     */
    private boolean autoJoinDone = false;
    /**
     * The current user's roster entry: set from subscription results and from created or updated
     * events, cleared on delete, and required by leaveMeetRoom.
     */
    private SessionRoster myRoster;

    @Override
    public void initialize(BinderObject binder) {
        // With a null binder no interactor is made, and onViewCreate then skips the room-user
        // subscription.
        if (binder != null) {
            interactor = new BinderInteractorImpl(binder);
            interactor.setOnRoomUserCallback(this);
        }
    }

    @Override
    public void onViewDestroy() {
        BusProvider.getInstance().unregister(this);
        MxMeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(WaitingRoomView v) {
        view = v;
        // Bus events can call into the view from this point on; the matching unregister calls are
        // in onViewDestroy.
        BusProvider.getInstance().register(this);
        MxMeetBusProvider.register(this);
        if (interactor != null) {
            interactor.subscribeRoomUsers(new Interactor.Callback<List<SessionRoster>>() {
                @Override
                public void onCompleted(List<SessionRoster> subscribeRoster) {
                    Log.i(TAG, "subscribeRoomUsers==" + subscribeRoster);
                    if (subscribeRoster != null) {
                        for (SessionRoster roster : subscribeRoster) {
                            // Only the entry flagged as the current user matters. If it is already
                            // approved when first listed, the view auto-joins without waiting for
                            // an update.
                            if (roster.isMyself()) {
                                myRoster = roster;
                                if (myRoster.getWaitingStatus() == Constants.WaitingStatus.approved) {
                                    if(!autoJoinDone) {
                                        if(view != null) {
                                            view.autoJoinMeet();
                                        }
                                        autoJoinDone = true;
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void cleanup() {
        // The interactor is nulled after cleanup, so leaveMeetRoom and onViewCreate treat it as
        // absent afterwards.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void subscribeRoomUsers(BinderObject binder) {

    }

    @Override
    public void checkHostExist(String meetId) {

    }

    @Override
    public void createRoomUser(String meetId, BinderObject binder, String currentUserName) {
        if(view != null) {
            view.showProgress();
        }
        // Builds a fresh interactor for the given binder and routes its room-user callbacks to
        // this presenter.
        interactor = new BinderInteractorImpl(binder);
        interactor.setOnRoomUserCallback(this);
        interactor.subscribeRoomUsers(new Interactor.Callback<List<SessionRoster>>() {
            @Override
            public void onCompleted(List<SessionRoster> subscribeRoster) {
                // A non-empty list means a room user already exists, so the view joins the meet
                // directly. A null or empty list creates the user first and then enters the
                // waiting room.
                if (subscribeRoster != null && subscribeRoster.size() > 0) {
                    if(view != null) {
                        view.joinMeet(meetId);
                    }
                } else {
                    interactor.createRoomUser(currentUserName, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if(view != null) {
                                view.enterWaitingRoom(binder, meetId);
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, errorMsg);
                            if(view != null) {
                                view.hideProgress();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, errorMsg);
                if(view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void checkJoin(final String meetId) {
        // Asks whether the ID names a meet room. Only on success does it subscribe to that room;
        // an error falls back to a plain meet join.
        MyProfileInteractorImpl.getInstance().checkIsMeetRoom(meetId, new Interactor.Callback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject paramT) {
                MyProfileInteractorImpl.getInstance().subscribeMeetRoom(meetId, new Interactor.Callback<BinderObject>() {
                    @Override
                    public void onCompleted(BinderObject binderObject) {
                        if (binderObject != null && view != null) {
                            // Only personal rooms lead to joinMeetRoom; a non-personal or null
                            // binder produces no view call.
                            if (binderObject.isPersonalRoom()) {
                                view.joinMeetRoom(meetId, binderObject);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "onError checkJoin with: errorCode = {}, message = {}", errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.joinMeet(meetId);
                }
            }
        });
    }

    @Override
    public void autoJoinMeet(String meetId) {
        if (view != null) {
            view.showProgress();
        }
        // The personal-room callback is left empty, and the trailing argument is passed as null.
        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {
            }

            @Override
            public void onMeetJoined(final String meetId) {
                if(view != null) {
                    view.hideProgress();
                    view.joinMeetSuccess();
                }
            }

            @Override
            public void onMeetJoinFailed(final int errCode, String errMsg) {
                if(view != null) {
                    view.hideProgress();
                    view.showJoinError(errCode, errMsg);
                }
            }
        }, null);
    }

    @Override
    public void joinMeet(String meetId, String displayName) {
        if (view != null) {
            view.showProgress();
        }
        // Joins as anonymous under the supplied display name; failures are split into limit and
        // generic errors below.
        LiveMeetManager.getInst().joinSessionAsAnonymousForApp(displayName, meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {
            }

            @Override
            public void onMeetJoined(final String meetId) {
                Log.i(TAG, "onMeetJoined(), meetId={}", meetId);
                if(view != null) {
                    view.hideProgress();
                    view.joinMeetSuccess();
                }
            }

            @Override
            public void onMeetJoinFailed(final int errCode, String errMsg) {
                if (view != null) {
                    view.hideProgress();
                    Log.w(TAG, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);
                    // The two limit codes show the participant limit message. Every other failure
                    // code shows the check-the-meet-ID message.
                    if (errCode == SdkErrors.SDK_ERROR_EXCEED_LIMIT || errCode == SdkErrors.SDK_EXCEED_SESSION_USERS_MAX) {
                        view.showJoinErrorLimit();
                    } else {
                        view.showJoinError();
                    }
                }
            }
        });
    }

    @Override
    public void joinAudio() {

    }

    @Override
    public void leaveMeetRoom() {
        // Without a known own roster entry or a live interactor there is nothing to remove, so the
        // call does nothing.
        if (myRoster != null && interactor != null) {
            interactor.leaveWaitingRoom(myRoster, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "leaveMeetRoom");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void onRoomUsersCreated(List<SessionRoster> sessionRosterList) {
        Log.i(TAG, "onRoomUsersCreated==" + sessionRosterList);
        if(sessionRosterList != null) {
            for (SessionRoster roster : sessionRosterList) {
                // Records the current user's entry when it is created; other users' entries are
                // ignored.
                if (roster.isMyself()) {
                    myRoster = roster;
                }
            }
        }
    }

    @Override
    public void onRoomUsersDeleted(List<SessionRoster> sessionRosterList) {
        Log.i(TAG, "onRoomUsersDeleted==" + sessionRosterList);
        if (sessionRosterList != null) {
            for (SessionRoster roster : sessionRosterList) {
                if (roster.isMyself()) {
                    // Clearing the own entry on delete turns later updates and leaveMeetRoom into
                    // no-ops until the entry is set again.
                    myRoster = null;
                }
            }
        }
    }

    @Override
    public void onRoomUsersUpdated(List<SessionRoster> sessionRosterList) {
        Log.i(TAG, "onRoomUsersUpdated==" + sessionRosterList);
        // Updates are ignored until the own entry is known, so an update that arrives before a
        // create event or subscription result is dropped.
        if (sessionRosterList != null && myRoster != null) {
            for (SessionRoster roster : sessionRosterList) {
                if (roster.isMyself()) {
                    myRoster = roster;
                    if (myRoster.getWaitingStatus() == Constants.WaitingStatus.approved) {
                        if(!autoJoinDone) {
                            if(view != null) {
                                view.autoJoinMeet();
                            }
                            autoJoinDone = true;
                        }
                    } else if (myRoster.getWaitingStatus() == Constants.WaitingStatus.denied) {
                        if(view != null) {
                            view.showNotAvailable();
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        // Only roster-enter events are handled; other event IDs return early.
        if (event.getId() != MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterEnter) {
            return;
        }
        SessionRoster roster = event.roster;
        // When the host enters, the manager joins the others and the view is told the join
        // succeeded; a non-host entry does nothing.
        if (roster != null && roster.isHost()) {
            LiveMeetManager.getInst().joinOthersAfterHostJoined();

            if (view != null) {
                view.joinMeetSuccess();
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // The participant-limit dialog dismiss event closes the meeting room view. Other action IDs are ignored.
        if (event.getId() == ActionEvent.ACTION_EVENT_LIMITE_PARTICIPANT_DIALOG_DISMISS) {
            if(view != null) {
                view.leaveMeetingRoom();
            }
        }
    }
}
