/*
 * Contract for the user's binder list and per-binder actions. OnUserBinderCallback receives pushed
 * list changes, OnOrgPublicBinderCallback receives an organization's public binders, and most
 * other methods create, change or query one binder through a per-call Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.OrgPublicBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

public interface UserBindersInteractor extends Interactor {

    /**
     * Receives pushed changes to the subscribed binder list as created, updated and deleted lists.
     */
    interface OnUserBinderCallback {
        void onUserBindersCreated(List<UserBinder> added);

        void onUserBindersUpdated(List<UserBinder> updated);

        void onUserBindersDeleted(List<UserBinder> deleted);
    }

    /**
     * Receives the whole current collection of public binders, not a split into added and removed
     * entries.
     */
    interface OnOrgPublicBinderCallback {
        void onUpdated(Collection<OrgPublicBinder> entities);
    }

    /**
     * Reports whether the check succeeded together with the invitees found to be restricted.
     */
    interface OnRestrictCallback {
        void onCompleted(boolean success, InviteesVO restrictedInvitees);
    }

    void setOnUserBinderCallback(OnUserBinderCallback callback);

    void setOnOrgPublicBinderCallback(OnOrgPublicBinderCallback callback);

    /**
     * The shorter overload leaves out the qotd flag.
     */
    void subscribe(boolean invited, Callback<Collection<UserBinder>> callback);

    void subscribe(boolean invited, boolean qotd, Callback<Collection<UserBinder>> callback);

    void unsubscribe();

    void cleanup();

    /**
     * Public binders are scoped by organization id and stopped with unsubscribeOrgPublicBinders.
     */
    void subscribeOrgPublicBinders(String organizationId, Callback<Collection<OrgPublicBinder>> callback);

    void followOrgPublicBinder(final String organizationId, OrgPublicBinder orgPublicBinder, Callback<Void> callback);

    void unfollowOrgPublicBinder(OrgPublicBinder orgPublicBinder, Callback<Void> callback);

    void unsubscribeOrgPublicBinders();

    /**
     * The notification level is a plain int whose values are not defined by this interface.
     */
    void setNotificationLevel(UserBinder userBinder, int level, Callback<Void> callback);

    void markBinderAsRead(final UserBinder userBinder, Callback<Void> callback);

    void mute(UserBinder userBinder, boolean mute, Callback<Void> callback);

    void createBinder(String name, Callback<UserBinder> callback);

    void createBinder(String name, boolean video, Callback<UserBinder> callback);

    void duplicateBinder(UserBinder userBinder, String name, Callback<UserBinder> callback);

    void deleteBinder(UserBinder userBinder, Callback<Void> callback);

    void acceptBinder(UserBinder userBinder, Callback<Void> callback);

    void declineBinder(UserBinder userBinder, Callback<Void> callback);

    /**
     * Besides the invitees, this takes a notification level, a message text and two flags,
     * groupMessage and group.
     */
    void inviteMembers(UserBinder binder, InviteesVO invitees, int notificationLevel, String message, boolean groupMessage, boolean group, Callback<Void> callback);

    void queryMeet(String id, Callback<UserBinder> callback);

    void queryBinder(String id, Callback<UserBinder> callback);

    void markBinderAsFavorite(UserBinder userBinder, boolean favorite, Callback<Void> callback);

    void checkIfExistExternalMembers(InviteesVO vo, OnRestrictCallback callback);

    void retrieveConversations(InviteesVO vo, Callback<List<UserBinder>> callback);

    void retrieveSimilarBinders(InviteesVO vo, Callback<List<UserBinder>> callback);

    /**
     * Deprecated; the overload below takes an explicit isGroup flag.
     */
    @Deprecated
    void startConversation(InviteesVO vo, Callback<UserBinder> callback);

    void startConversation(InviteesVO vo, boolean isGroup, Callback<UserBinder> callback);

    void fetchUserBinder(String id, Callback<UserBinder> callback);

    /**
     * Returns its list directly instead of through a Callback.
     */
    List<UserBinder> getSharedBinders(String userId);

    /**
     * forceLoadFromServer selects whether the binders must be fetched from the server.
     */
    public void retrieveBinders(boolean forceLoadFromServer, Callback<Collection<UserBinder>> callback);
}
