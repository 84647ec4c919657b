/*
 * Represents one participant of a session roster, reading each attribute from stored roster
 * properties by key. From these it derives the display name, audio, call-in and video states,
 * invite state and update kind. A locally set voip status, when present, overrides the
 * property-based answers of isInVoipChannel and getVoipStatus. The team object is cached and
 * rebuilt only when the team id changes, and equality compares participant ids alone.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.Participant;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class SessionRoster extends UserObject implements Participant {

    public enum InviteState {
        WAIT_FOR_RESPONSE(0),
        NO_RESPONSE(1),
        JOINED(2),
        LEFT(3);

        int state;
        InviteState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * A linear search over the constants. An unknown code such as 7 falls back to
         * WAIT_FOR_RESPONSE rather than throwing.
         */
        public static InviteState valueOf(int state) {
            for (InviteState e : InviteState.values()) {
                if (e.getState() == state) {
                    return e;
                }
            }
            return WAIT_FOR_RESPONSE;
        }
    };

    public static enum UpdatedType {
        None,
        Voip,
        Telephony,
        Video,
        Tag,
    }

    /**
     * Bit flags for the update_types property, tested by getUpdatedType in the order voip,
     * telephony, video, tag.
     */
    private final int updateNone = 0;
    private final int updateVoip = 1;
    private final int updateTelephony = 2;
    private final int updateVideo = 4;
    private final int updateTag = 8;

    private UserTeam team;

    /**
     * Set through updateAudioComponentStatus. Null means the voip answers come from the roster
     * properties.
     */
    private VoipStatus voipStatusOverride = null;

    public SessionRoster(final MxBinderSdk binderSdk, String objectId, String participantId) {
        super(objectId, participantId);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        SessionRoster that = (SessionRoster) other;
        // Rosters of the same class are equal when their id properties match. Two null ids also
        // count as equal, since StringUtils.equals treats two nulls as equal.
        return StringUtils.equals(that.getParticipantId(), getParticipantId());
    }

    public String getAvatar() {
        return getProperty("picture");
    }

    public String getAvatar2x() {
        return getProperty("picture2x");
    }

    public String getAvatar4x() {
        return getProperty("picture4x");
    }

    @Override
    public String getEmail() {
        return getProperty("email");
    }

    @Override
    public String getFirstName() {
        return getProperty("first_name");
    }

    @Override
    public String getLastName() {
        return getProperty("last_name");
    }

    /**
     * Orders the parts by script: last name first with no space when it starts with a Chinese
     * character, otherwise first name, a space, then last name.
     */
    @Override
    public String getName() {
        String firstName = getFirstName();
        String lastName = getLastName();

        boolean isChineseLastName = false;

        if(!StringUtils.isEmpty(lastName)) {
           // Only the first character is checked, and this runs before null parts are replaced
           // with empty strings.
           isChineseLastName = CoreStringUtil.isChinese(lastName.charAt(0));
        }

        if(null == firstName) {
            firstName = "";
        }
        if(null == lastName) {
            lastName = "";
        }

        String name;
        // Reached when both parts are null or empty. Then the stored name property is used
        // instead.
        if(!StringUtils.isNotEmpty(firstName) && !StringUtils.isNotEmpty(lastName)) {
            name = getProperty("name");
        } else {
            if(isChineseLastName) {
                name = String.format("%s%s", lastName, firstName);
            } else {
                // The result is trimmed later, so first name Ann with an empty last name gives Ann
                // without the trailing space.
                name = String.format("%s %s", firstName, lastName);
            }
        }

        // If the name property is also null or empty, the email is returned as is, without
        // trimming.
        if(StringUtils.isEmpty(name)) {
            return getEmail();
        }

        return name.trim();
    }

    @Override
    public String getIdentifyId() {
        return getProperty("unique_id");
    }

    @Override
    public String getParticipantId() {
        return getProperty("id");
    }

    public String getTimeZone() {
        return getProperty("time_zone");
    }

    @Override
    public String getOrgId() {
        return getProperty("org_id");
    }

    public long getSsrc() {
        return getPropertyLongValue("ssrc");
    }

    public long getParticipantNum() {
        return super.getPropertyLongValue("participant_number");
    }

    public Constants.WaitingStatus getWaitingStatus() {
        return Constants.WaitingStatus.valueOf(super.getPropertyIntValue("waiting_room_status"));
    }

    /**
     * Returns a single kind even when several bits are set, with priority voip, telephony, video,
     * tag. For example, 6 (telephony 2 plus video 4) gives Telephony. A value of 16 sets no known
     * bit and stays None.
     */
    public UpdatedType getUpdatedType() {
        UpdatedType updatedType = UpdatedType.None;
        int type = getPropertyIntValue("update_types");
        if (type == updateNone) {
            updatedType = UpdatedType.None;
        } else if ((type & updateVoip) == updateVoip) {
            updatedType = UpdatedType.Voip;
        } else if ((type & updateTelephony) == updateTelephony) {
            updatedType = UpdatedType.Telephony;
        } else if ((type & updateVideo) == updateVideo) {
            updatedType = UpdatedType.Video;
        } else if ((type & updateTag) == updateTag) {
            updatedType = UpdatedType.Tag;
        }

        return updatedType;
    }

    public boolean isAudioStateChanged() {
        UpdatedType updatedType = getUpdatedType();
        return updatedType == UpdatedType.Voip || updatedType == UpdatedType.Telephony;
    }

    public boolean isHost() {
        return getPropertyBoolValue("is_host");
    }

    public boolean isPresenter() {
        return getPropertyBoolValue("is_presenter");
    }

    @Override
    public boolean isPureCallinUser() {
        return getPropertyBoolValue("is_pure_telephony_roster");
    }

    public boolean isInVideoChannel() {
        return getPropertyBoolValue("is_in_video_session");
    }

    public boolean isVideoBroadcasting() {
        return getPropertyBoolValue("is_broadcast");
    }

    public boolean isInTelephonyChannel() {
        return getPropertyBoolValue("is_in_telephony_Session");
    }

    public boolean isTelephonyMuted() {
        return getPropertyBoolValue("is_telephone_muted");
    }

    public boolean isInVoipChannel() {
        // The override wins. Otherwise the local user is always reported as not in voip, whatever
        // the property says.
        if (voipStatusOverride != null) {
            return voipStatusOverride != VoipStatus.None;
        }

        if(isMyself()) {
            return false;
        } else {
            return getPropertyBoolValue("is_in_voip_session");
        }
    }

    public boolean isVoipMuted() {
        return getPropertyBoolValue("is_voip_muted");
    }

    @Override
    public boolean isOnline() {
        return getPropertyBoolValue("isonline");
    }

    public boolean isRosterOnline() {
        return getPropertyBoolValue("isonline");
    }

    public boolean isTeamRoster() {
        return getPropertyBoolValue("is_team");
    }

    @Override
    public boolean isMyself() {
        return getPropertyBoolValue("is_myself");
    }

    public boolean isRosterDeleted() {
        return getPropertyBoolValue("is_deleted");
    }

    /**
     * A static check of the client id prefix that gives false for null.
     */
    public static boolean isWebClient(String clientId) {
        return null != clientId && clientId.startsWith("mxweb");
    }

    public InviteState getInvitedState() {
        return InviteState.valueOf(getPropertyIntValue("invite_response"));
    }

    /**
     * Reuses the cached team while its id equals the team property, and an empty or null id clears
     * it. A new team takes the current user's id as its object id, not this roster's object id.
     */
    public UserTeam getTeam() {
        String teamId = super.getProperty("team");
        if (!TextUtils.isEmpty(teamId)) {
            if (null == this.team || !teamId.equals(this.team.getId())) {
                team = new UserTeam();
                team.setId(teamId);
                team.setObjectId(mBinderSdk.getUserId());
            }
        } else {
            team = null;
        }
        return team;
    }

    @Override
    public int getTag() {
        try {
            // A missing or non-numeric roster_tag makes Integer.valueOf throw
            // NumberFormatException, which maps to 0.
            return Integer.valueOf(getProperty("roster_tag"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads the id property of a roster item directly from the SDK. It returns null if any
     * argument is null.
     */
    public static String itemId2ParticipantId(final MxBinderSdk binderSdk, String userId, String itemId) {
        String participantId = null;
        if(binderSdk != null && userId != null && itemId != null) {
            participantId = binderSdk.getPropertyStringValue(userId, itemId, "id");
        }
        return participantId;
    }

    @Override
    public CallInStatus getCallInStatus() {
        // None unless the roster is in the telephony channel. Otherwise the muted flag picks Mute
        // or Unmute.
        CallInStatus callInStatus = CallInStatus.None;
        if (isInTelephonyChannel()) {
            if (isTelephonyMuted())
                callInStatus = CallInStatus.Mute;
            else
                callInStatus = CallInStatus.Unmute;
        }
        return callInStatus;
    }

    @Override
    public VoipStatus getVoipStatus() {
        // The precedence is the override, then None for the local user, then the voip muted flag.
        // For other rosters, is_in_voip_session is not consulted here.
        if (voipStatusOverride != null) {
            return voipStatusOverride;
        }

        if (isMyself())
            return VoipStatus.None;
        if (isVoipMuted())
            return VoipStatus.Mute;
        else
            return VoipStatus.Unmute;
    }

    @Override
    public VideoStatus getVideoStatus() {
        // NotIn unless the roster is in the video channel. Otherwise broadcasting picks camera on
        // or off.
        if (isInVideoChannel()) {
            if (isVideoBroadcasting())
                return VideoStatus.InCameraOn;
            else
                return VideoStatus.InCameraOff;
        }
        return VideoStatus.NotIn;
    }

    public String toString() {
        // The voip fields go through the override-aware getters, so a logged roster shows any
        // override in effect.
        return "[RosterId=" + getParticipantId() + ", identityId=" + getIdentifyId() + ", email=" + getEmail()
                + ", isPresenter=" + isPresenter() + ", isHost=" + isHost() + ", inviteState=" + getInvitedState()
                + ", orgId=" + getOrgId() + ", ssrc=" + getSsrc() + ",isInVoip=" + isInVoipChannel() + ", audioStatus="
                + getVoipStatus() + "]";
    }

    /**
     * Sets a voip status that takes precedence over the one read from the roster properties.
     * @param status
     */
    public void updateAudioComponentStatus(VoipStatus status) {
        // Passing null removes the override, so both voip queries go back to the roster
        // properties.
        this.voipStatusOverride = status;
        Log.d("SessionRoster", "updateAudioComponentStatus mAudioComponentStatus=" + voipStatusOverride);
    }

}
