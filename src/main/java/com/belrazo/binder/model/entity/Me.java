/*
 * Reads a user's profile fields, organization data, notification levels, SIP state and teams as
 * properties of this user item through the SDK. The two picture downloads mirror each other: each
 * keeps its own request id as an in-flight guard, cleared once the response reports the request
 * done. Organization-wide flags are read from the org object found through getOrgId, not from the
 * user item.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Me extends UserObject {
    /**
     * Each field is non-empty only while its picture request is in flight, and its value is also
     * the request id sent to the SDK.
     */
    private String picture2xRequestId2;
    private String picture4xRequestId2;

    public Me(String userId, String orgId) {
        super(userId, orgId);
    }

    public Me() {

    }

    @Override
    public void downloadPicture2x(EntityBase.OnDownloadListener callback) {
        if (StringUtils.isEmpty(picture2xRequestId2)) {
            picture2xRequestId2 = UUID.randomUUID().toString();
            super.getPropertyValueAsync("picture2x", picture2xRequestId2, new DownloadAdapter("picture2x", callback) {
                @Override
                public void onResponse(JsonResponse jsonResponse, String requestId) {
                    // super.onResponse runs first, so whatever DownloadAdapter does with the
                    // response happens while the guard is still set. A download started from
                    // within that handling would be dropped.
                    super.onResponse(jsonResponse, requestId);

                    if (jsonResponse.isRequestDone()) {
                        picture2xRequestId2 = null;
                    }
                }
            });
        }
    }

    @Override
    public void downloadPicture4x(OnDownloadListener callback) {
        if (StringUtils.isEmpty(picture4xRequestId2)) {
            picture4xRequestId2 = UUID.randomUUID().toString();
            super.getPropertyValueAsync("picture4x", picture4xRequestId2, new DownloadAdapter("picture4x", callback) {
                @Override

                public void onResponse(JsonResponse jsonResponse, String requestId) {
                    super.onResponse(jsonResponse, requestId);

                    if (jsonResponse.isRequestDone()) {
                        picture4xRequestId2 = null;
                    }
                }
            });
        }
    }

    /**
     * getBinderNotificationLevel and getMeetNotificationLevel read integer levels and return 0
     * when there is no SDK.
     */
    public int getBinderNotificationLevel() {
        return getPropertyIntValue("board_notification_level");
    }

    @Override
    public String getDepartment() {
        return super.getProperty("department");
    }

    @Override
    public String getDivision() {
        return super.getProperty("division");
    }

    public String getInitials() {
        return super.getProperty("initials");
    }

    @Override
    public String getJobTitle() {
        return super.getProperty("title");
    }

    public int getLevelType() {
        return super.getPropertyIntValue("level_type");
    }

    public int getMeetNotificationLevel() {
        return getPropertyIntValue("session_notification_level");
    }

    @Override
    public String getName() {
        // Passes first name, last name, email and the name property to CoreStringUtil.getFullName.
        // The first three come from getters not overridden here.
        String fname = getFirstName();
        String lname = getLastName();
        String email = getEmail();
        String uniqueId = super.getProperty("name");
        return CoreStringUtil.getFullName(fname, lname, email, uniqueId);
    }

    @Override
    public String getOrgId() {
        return super.getProperty("org_id");
    }

    @Override
    public String getOrgName() {
        return super.getProperty("org_name");
    }

    /**
     * Falls back to "belrazo-business-single" whenever org_type fails StringUtils.isNotEmpty.
     */
    public String getOrgType() {
        String orgType = super.getProperty("org_type");
        if (StringUtils.isNotEmpty(orgType)) {
            return orgType;
        } else {
            return "belrazo-business-single";
        }
    }

    @Override
    public String getPicture2x() {
        return super.getProperty("picture2x");
    }

    @Override
    public String getPicture4x() {
        return super.getProperty("picture4x");
    }

    public String getSIPConfiguration() {
        return super.getProperty("sip_configuration");
    }

    public long getServerTime() {
        return getPropertyLongValue("appproxy_server_time");
    }

    public String getSignature() {
        return super.getProperty("signature");
    }

    public String getSipRegistrationMessage() {
        return super.getProperty("sip_registration_message");
    }

    /**
     * Always returns a new list, empty when teams is null. Each team id becomes a UserTeam whose
     * object id is the SDK's current user id, not this entity's object id.
     */
    public List<UserTeam> getTeams() {
        List<UserTeam> teamList = new ArrayList<UserTeam>();

        List<String> teams = super.getPropertyStringArrayValue("teams");
        if (teams != null) {
            for (String teamId : teams) {
                UserTeam team = new UserTeam();
                team.setId(teamId);
                team.setObjectId(mBinderSdk.getUserId());

                teamList.add(team);
            }
        }

        return teamList;
    }

    @Override
    public int getType() {
        return super.getPropertyIntValue("member_type");
    }

    @Override
    public String getUniqueId() {
        return super.getProperty("unique_id");
    }

    public int getUnreadVoiceMailCount() {
        // The long count is narrowed to int, so a value above Integer.MAX_VALUE keeps only its low
        // 32 bits.
        return (int) super.getPropertyLongValue("sip_unread_voice_mail_count");
    }

    @Override
    public String getUserId() {
        return super.getProperty("user_id");
    }

    public long getUserLasestMentionMeTime() {
        return super.getPropertyLongValue("latest_mentionme_time");
    }

    public String getUserToken() {
        return super.getProperty("current_user_token");
    }

    public boolean hasInitials() {
        return super.getPropertyBoolValue("has_initials");
    }

    /**
     * Returns false when there is no org id; otherwise reads has_app_portal from the org object
     * with an empty item id. hasSubscription follows the same steps for has_app_subscription.
     */
    public boolean hasPortal() {
        String orgId = getOrgId();
        if (StringUtils.isEmpty(orgId)) return false;

        return mBinderSdk.getPropertyBoolValue(orgId, "", "has_app_portal");
    }

    public boolean hasSignature() {
        return super.getPropertyBoolValue("has_signature");
    }

    public boolean hasSubscription() {
        String orgId = getOrgId();
        if (StringUtils.isEmpty(orgId)) return false;

        return mBinderSdk.getPropertyBoolValue(orgId, "", "has_app_subscription");
    }

    public boolean hasUnreadVoiceMail() {
        return super.getPropertyBoolValue("sip_has_unread_voice_mail");
    }

    @Override
    public boolean isDisabled() {
        return super.getPropertyBoolValue("is_disabled");
    }

    public boolean isEmailNotificationsEnabled() {
        return getPropertyBoolValue("enable_notification_emails");
    }

    @Override
    public boolean isEmailVerified() {
        return super.getPropertyBoolValue("is_email_verified");
    }

    @Override
    public boolean isBelrazoUser() {
        return super.getPropertyBoolValue("is_belrazo_user");
    }

    @Override
    public boolean isMyself() {
        return super.getPropertyBoolValue("is_myself");
    }

    public boolean isOrgInvited() {
        return super.getPropertyBoolValue("is_org_invited");
    }

    public boolean isOrgMember() {
        // True only when member_type equals 3. Without an SDK the type reads as 0, which gives
        // false.
        return getType() == 3;
    }

    public boolean isOrgOwner() {
        return super.getPropertyBoolValue("is_org_owner");
    }

    public boolean isSipRegistered() {
        return super.getPropertyBoolValue("is_sip_registered");
    }
}
