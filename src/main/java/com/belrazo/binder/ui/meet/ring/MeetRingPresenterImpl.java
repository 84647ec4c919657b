/*
 * Drives the screen shown for an incoming meet call, from ringing to joining or closing.
 * initialize stores the meet and subscribes to meet status and user binder changes; those
 * callbacks stop the ring, report an ended meet or close the view. onViewCreate attaches the view
 * and posts a 30-second auto-dismiss on the shared Handler, onViewDestroy drops the view and
 * clears pending posts, and cleanup releases every subscription. checkJoin chooses the join path:
 * a personal room is subscribed and then shown as unavailable, joined, or entered through the
 * waiting room, while any other meet joins the scheduled meet directly.
 */
package com.belrazo.binder.ui.meet.ring;

import android.os.Handler;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MeetStatusInteractor;
import com.belrazo.binder.model.interactor.MeetStatusInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

import java.util.List;

public class MeetRingPresenterImpl implements MeetRingPresenter, MeetStatusInteractor.OnMeetStatusCallback,
        UserBindersInteractor.OnUserBinderCallback {
    final static String TAG = MeetRingPresenterImpl.class.getSimpleName();
    MeetRingView view;
    /**
     * Built with the no-argument constructor, so posts run on the looper of the thread that
     * creates the presenter. cleanup sets it to null, so onViewDestroy, which uses it unchecked,
     * must come before cleanup.
     */
    private Handler handler = new Handler();
    /**
     * Kept so cleanup can cancel exactly the auto-dismiss post; onViewCreate replaces it each
     * time.
     */
    private Runnable dismissRunnable = null;
    private MeetStatusInteractor meetStatusInteractor;
    private UserBindersInteractor userBindersInteractor;
    /**
     * Set by initialize and read by checkJoin, dismiss, joinMeet and onUserBindersDeleted, so
     * initialize must run first.
     */
    private UserBinder meetBinder;
    /**
     * Only created on the personal-room path in subscribeRoomUsers, so it is null for other meets
     * and cleanup checks it.
     */
    BinderInteractorImpl binderInteractor;


    @Override
    public void onUserRosterEnter(SessionRoster roster) {
        Log.i(TAG, "onUserRosterEnter()");
        if (view != null) {
            view.stopRing();
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
        Log.i(TAG, "onUserRosterLeft()");
    }

    @Override
    public void onUserNotJoin() {
        Log.i(TAG, "onUserNotJoin()");
    }

    @Override
    public void onMeetEnded() {
        Log.i(TAG, "onMeetEnded()");
        if (view != null) {
            view.onMeetEnded();
        }
    }

    @Override
    public void onSubscribeMeetFailed(int errCode, String errMsg) {
        Log.e(TAG, "onSubscribeMeetFailed(), code={}, message={}", errCode, errMsg);
    }

    @Override
    public void checkJoin(String meetId) {
        // Personal rooms need a room subscription before joining; the meet status subscription is
        // stopped first, so its callbacks stop reaching this presenter on this path.
        if (meetBinder != null && meetBinder.getInnerBinder().isPersonalRoom()) {
            meetStatusInteractor.unsubscribe();
            MyProfileInteractorImpl.getInstance().subscribeMeetRoom(meetId, new Interactor.Callback<BinderObject>() {
                @Override
                public void onCompleted(BinderObject binderObject) {
                    onMeetRoomSubscribed(binderObject);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "onError checkJoin with: errorCode = {}, message = {}", errCode, errMsg);
                }

                public void onMeetRoomSubscribed(BinderObject binderObject) {
                    // A null room result does nothing, so the screen keeps ringing until dismissed
                    // or timed out.
                    if (binderObject != null) {
                        // A locked room never reaches the user subscription; the view only shows
                        // the not-available notice.
                        if (binderObject.isMeetLocked()) {
                            if (view != null) {
                                view.showNotAvailable(binderObject);
                            }

                        } else {
                            subscribeRoomUsers(binderObject, meetId);
                        }

                    }
                }
            });
        } else {
            joinMeet();
        }

    }

    @Override
    public void dismiss() {
        // Only UC meets are declined on the server; the decline result is just logged, and the
        // view closes at once without waiting for it.
        if (meetBinder != null && meetBinder.isUCMeet()) {
            new UserBindersInteractorImpl().declineBinder(meetBinder, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onDeclineCompleted(aVoid);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "declineBinder: errorCode={}, message={}", errCode, errMsg);
                }

                private void onDeclineCompleted(Void aVoid) {
                    Log.i(TAG, "declineBinder: completed");
                }
            });
        }
        if (view != null) {
            view.dismiss();
        }
    }

    @Override
    public void joinMeet() {
        // Only a successful join moves the view to the meet; a failure is only logged and the ring
        // screen stays, and onPersonalRoomJoined does nothing here.
        LiveMeetManager.getInst().joinScheduledMeet(meetBinder, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "onMeetJoined: meetId={}", meetId);
                if (view != null) {
                    view.navigateToMeet();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetJoinFailed: errCode={}, errMsg={}", errCode, errMsg);
            }
        });
    }

    @Override
    public void initialize(UserBinder meet) {
        // Meet status is subscribed before the binder list, and both report back to this object
        // through the callback interfaces it implements.
        this.meetBinder = meet;
        meetStatusInteractor = new MeetStatusInteractorImpl();
        meetStatusInteractor.init(meet, this);
        meetStatusInteractor.subscribe();

        userBindersInteractor = new UserBindersInteractorImpl();
        userBindersInteractor.setOnUserBinderCallback(this);
        userBindersInteractor.subscribe(false, null);
    }

    @Override
    public void cleanup() {
        if (meetStatusInteractor != null) {
            meetStatusInteractor.unsubscribe();
            meetStatusInteractor = null;
        }
        if (userBindersInteractor != null) {
            userBindersInteractor.cleanup();
            userBindersInteractor = null;
        }
        if (handler != null) {
            handler.removeCallbacks(dismissRunnable);
            handler = null;
            dismissRunnable = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
        // Passing null removes every pending post on this handler, including the 30-second
        // auto-dismiss, so it cannot fire after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreate(MeetRingView view) {
        this.view = view;
        // The runnable reads the view field when it runs instead of capturing it, so a view
        // destroyed in between is skipped.
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (MeetRingPresenterImpl.this.view != null) {
                    MeetRingPresenterImpl.this.view.dismiss();
                }
            }
        };
        // 30000 ms is a 30-second ring timeout; each onViewCreate schedules another one.
        handler.postDelayed(dismissRunnable, 30000);
    }

    private void subscribeRoomUsers(BinderObject object, String meetId) {
        // A new interactor replaces the field on each call, and cleanup releases whichever is
        // current.
        binderInteractor = new BinderInteractorImpl(object);
        binderInteractor.subscribeRoomUsers(new Interactor.Callback<List<SessionRoster>>() {
            @Override
            public void onCompleted(List<SessionRoster> sessionRosters) {
                onRoomUsersLoaded(sessionRosters);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errCode, errMsg);
            }

            public void onRoomUsersLoaded(List<SessionRoster> sessionEvents) {
                // With one or more users already in the room the meet is joined; a null or empty
                // list means this user creates the room user and waits.
                if (sessionEvents != null && sessionEvents.size() > 0) {
                    // room already has users
                    joinMeet();
                } else {
                    // create room user --> enter waiting room
                    binderInteractor.createRoomUser(null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            onRoomUserCreated(aVoid);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "onError createRoomUser with: errorCode = {}, message = {}", errCode, errMsg);

                        }

                        // The waiting room opens only after the room user is created; a creation
                        // error is only logged.
                        private void onRoomUserCreated(Void aVoid) {
                            if (view != null) {
                                view.enterWaitingRoom(object, meetId);
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onUserBindersCreated(List<UserBinder> userBinders) {

    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> userBinders) {

    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> userBinders) {
        // Closes only when the deleted list holds the rung meet, compared by equals; returning
        // after the first match calls dismiss at most once per callback.
        if (userBinders != null) {
            for (UserBinder binder : userBinders) {
                Log.i(TAG, "onUserBindersDeleted: binder={}, mMeetBinder={}", binder, meetBinder);
                if (view != null && binder != null && binder.equals(meetBinder)) {
                    view.dismiss();
                    return;
                }
            }
        }
    }

    @Override
    public void onUserDeclined() {

        if (view != null) {
            view.dismiss();
        }
    }
}
