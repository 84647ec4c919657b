/*
 * Declares what can be done with the signed-in user's own profile: account details, signatures and
 * initials, tags, organization membership, SIP and voicemail state, personal and meet rooms,
 * notification levels and logout. Changes take an Interactor.Callback that reports completion, or
 * an error code and message. Listeners registered with addMyProfileCallback receive
 * OnMyProfileCallback events for profile, email, tag, upgrade, organization and meet room changes.
 * The interface does not extend Interactor but reuses its Callback type.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

import org.json.JSONObject;

public interface MyProfileInteractor {

    /**
     * As an interface field this constant is implicitly public, static and final, so every
     * implementation shares the one value.
     */
    String UC_TAG_KEY = "MXSoftPhoneRegisteredDeviceIdentifier";

    /**
     * Registers a listener for the OnMyProfileCallback events declared below;
     * removeMyProfileCallback takes the same listener object off again.
     */
    public void addMyProfileCallback(OnMyProfileCallback callback);

    public void removeMyProfileCallback(OnMyProfileCallback callback);

    public Me getCurrentUser();

    public boolean hasUnreadVoiceMail();

    public int getUnreadVoiceMailCount();

    public void release();

    public void updateJobTitle(String jobTitle, Interactor.Callback<Void> callback);

    public void updateUserInfo(String firstName, String lastName, String phone, Interactor.Callback<Void> callback);

    public void updateUserEmail(String newEmail, Interactor.Callback<Void> callback);

    public void changePassword(String oldPassword, String newPassword, Interactor.Callback<Void> callback);

    public void fetchPlanPackage(Interactor.Callback<JSONObject> callback);

    public int logoutWithNotification(Interactor.Callback<Void> callback);

    public int logout(Interactor.Callback<Void> callback);

    public String getSipRegistrationMessage();

    public boolean isSipRegistered();

    public boolean hasSIPCall();

    public String getSIPConfiguration();

    public boolean isSIPConfigured();

    @Deprecated
    public void updateSignature(String vector, final Interactor.Callback<Void> callback);

    public boolean hasSignature();

    @Deprecated
    public void deleteSignature(final Interactor.Callback<Void> callback);

    @Deprecated
    public void createSignature(final String vector, final Interactor.Callback<Void> callback);

    public String getSignature();

    void updateUserSignature(String data, Interactor.Callback<Void> callback);

    void clearUserSignature(Interactor.Callback<Void> callback);

    void updateUserProfilePicture(String path, String fileId, String fileMd5, Interactor.Callback<Void> callback);

    void clearUserProfilePicture(Interactor.Callback<Void> callback);

    void updateUserInitials(String initials, Interactor.Callback<Void> callback);

    void clearUserInitials(Interactor.Callback<Void> callback);

    void downloadUserSignature(EntityBase.OnDownloadListener listener);

    void downloadUserInitials(EntityBase.OnDownloadListener listener);

    boolean hasInitials();

    void sendBusinessProInfo(Interactor.Callback<Void> callback);

    void resendEmailConfirmation(Interactor.Callback<Void> callback);

    void sendFeedback(String contact, String content, Interactor.Callback<Void> callback);

    void subscribe();

    void fetchAllBots(Interactor.Callback<List<BizGroupMember>> callback);

    UserBinder getPersonalRoom();

    /**
     * Here the callback comes before the type argument, the reverse of the order the other methods
     * use.
     */
    void createPersonalRoom(Interactor.Callback<String> callback, String type);

    /**
     * Completes with a PersonalRoomData that holds the room's binder id and meet key.
     */
    void fetchPersonalRoom(String id, String type, final Interactor.Callback<PersonalRoomData> callback);

    String getPersonalUrl();

    String getOriginalPersonalUrl();

    void setMeetNotificationLevel(int level, Interactor.Callback<Void> callback);

    void setBinderNotificationLevel(int level, Interactor.Callback<Void> callback);

    void setEmailNotificationEnabled(boolean enabled, Interactor.Callback<Void> callback);

    int getUserLevelType();

    void acceptOrgInvitation(String orgId, Interactor.Callback<Void> callback);

    void declineOrgInvitation(String orgId, Interactor.Callback<Void> callback);

    /**
     * Tags are key and value pairs; update and delete take the MxTag itself, and getTags returns
     * the current list of them.
     */
    void createUserTag(String key, String value, Interactor.Callback<Void> callback);

    void deleteUserTag(MxTag tag, Interactor.Callback<Void> callback);

    void updateUserTag(MxTag tag, String value, Interactor.Callback<Void> callback);

    List<MxTag> getTags();

    public void sendUCCallFeed(String sessionId, String subject, String callerNumber, long callDate, long duration, int callType, Interactor.Callback<Void> callback);

    public String getUCDeviceIdentifier();

    public boolean isSIPVoiceMailConfigured();

    public String getOrgName();

    public String getOrgId();

    public boolean hasDelegate();

    public String getInitials();

    public void setOrgUserAlias(String alias, Interactor.Callback<Void> callback);

    public void createOrg(String name, String type, Interactor.Callback<Void> callback);

    public void inviteOrgMembers(InviteesVO inviteesVO, Interactor.Callback<Void> callback);

    public void checkIsMeetRoom(String binderId, Interactor.Callback<BinderObject> callback);

    public void readAppResource(String url, Interactor.Callback<String> callback);

    public String getOrgAlias();

    public String getOrgType();

    public boolean isOrgInvited();

    public boolean isOrgOwner();

    public boolean isOrgMember();

    public void notifyMeetRoomUpdated(BinderObject meetRoom);

    /**
     * subscribeMeetRoom and unsubscribeMeetRoom take the same binder id, and the callback receives
     * the room as a BinderObject.
     */
    public void subscribeMeetRoom(String binderId, Interactor.Callback<BinderObject> callback);

    public void unsubscribeMeetRoom(String binderId);

    public String getOrgUserAlias();

    public DataUpgradeStatus getDataUpgradeStatus();

    /**
     * A nested enum is implicitly static; getDataUpgradeStatus returns one of these three values.
     */
    enum DataUpgradeStatus {
        NONE,
        UPGRADING,
        UPGRADE_COMPLETED,
    }

    /**
     * Plain mutable holder with public fields and no constructor, so both fields stay null until
     * they are assigned.
     */
    public static class PersonalRoomData {
        public String binderId;
        public String meetKey;
    }

    /**
     * To handle user profile related events
     */
    public static interface OnMyProfileCallback {
        /**
         * The user profile has been changed.
         */
        void onProfileUpdated();

        /**
         * The email address has been verified...
         */
        void onEmailVerified();

        /**
         * Receives the tag that the event concerns.
         */
        void onTagUpdated(MxTag tag);

        void onUserUpgrading();

        void onUserUpgradeCompleted();

        void onOrgUpToDate();

        /**
         * Carries the meet room object, the same type that notifyMeetRoomUpdated accepts.
         */
        void onMeetRoomUpdated(BinderObject binderObject);

        void onUserOrgUpdated();
    }
}
