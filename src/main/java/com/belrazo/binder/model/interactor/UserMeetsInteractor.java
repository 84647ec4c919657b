/*
 * Declares the operations on the current user's meetings. It covers a one-time load for a time
 * range, a subscription that later pushes created, updated and deleted meets to a registered
 * OnUserMeetCallback, and the schedule, update, accept, decline, delete and invite actions. Every
 * operation reports its result asynchronously through an Interactor.Callback rather than a return
 * value.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

public interface UserMeetsInteractor {

    /**
     * Receives the batches of changes that arrive on an open subscription. In
     * UserMeetsInteractorImpl each method is called only with a non-empty list, in the order
     * created, updated, deleted.
     */
    interface OnUserMeetCallback {
        void onMeetsCreated(List<UserBinder> meets);

        void onMeetsUpdated(List<UserBinder> meets);

        void onMeetsDeleted(List<UserBinder> meets);
    }

    void cleanup();

    void subscribeMeets(Interactor.Callback<Collection<UserBinder>> callback);

    /**
     * In UserMeetsInteractorImpl a range is sent only when both timestamps are positive, and a
     * start greater than the end throws IllegalArgumentException.
     */
    void subscribeMeets(long fromTimestamp, long endTimestamp, Interactor.Callback<Collection<UserBinder>> callback);

    void setOnUserMeetCallback(OnUserMeetCallback callback);

    void retrieveMeetList(long fromTimestamp, long endTimestamp, Interactor.Callback<Collection<UserBinder>> callback);

    void acceptMeet(UserBinder meet, Interactor.Callback<UserBinder> callback);

    void declineMeet(UserBinder meet, Interactor.Callback<UserBinder> callback);

    /**
     * These four overloads differ only in which optional fields they fill. In
     * UserMeetsInteractorImpl the missing ones become null, or false for the recording flag.
     */
    void scheduleMeet(String topic, long startTime, long endTime, Interactor.Callback<UserBinder> callback);

    void scheduleMeet(String topic, long startTime, long endTime, String agenda, boolean autoRecordingEnabled, Interactor.Callback<UserBinder> callback);

    void scheduleMeet(String topic, long startTime, long endTime, String originalBoardId, String agenda, boolean autoRecordingEnabled, Interactor.Callback<UserBinder> callback);

    void scheduleMeet(String topic, long startTime, long endTime, String originalBoardId, String agenda, boolean autoRecordingEnabled, String rrule, Interactor.Callback<UserBinder> callback);

    void updateMeet(UserBinder meet, String topic, long startTime, long endTime, String agenda,
                    boolean autoRecordingEnabled, String rrule, Interactor.Callback<UserBinder> callback);

    /**
     * In UserMeetsInteractorImpl the callback completes with the same meet object that was passed
     * in.
     */
    void updateMeet(UserBinder meet, String originalBoardId, String topic, long startTime, long endTime, String agenda,
                    boolean autoRecordingEnabled, String rrule, Interactor.Callback<UserBinder> callback);

    void deleteMeet(UserBinder meet, Interactor.Callback<UserBinder> callback);

    void inviteToMeet(UserBinder meet, String email, InviteesVO vo, Interactor.Callback<Void> callback);

}
