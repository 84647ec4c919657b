/*
 * Turns meet tags into tri-state flags (0 enabled, 1 disabled, 2 not set) for meet UI features
 * such as audio, video, sharing and inviting. getRemoteMeetTagFlags is the entry point. While no
 * meet is in progress it falls back to getLocalMeetTagFlags, which reads the session config of the
 * meet controller. During a meet it reads each tag string through getMeetSettingsByTag. The
 * singleton keeps one cached MeetTagsFlags for the remote case.
 */
package com.belrazo.binder.sdk;

import android.text.TextUtils;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

/**
 * Defines a class to handle all meet tags: including the definitions of tag constants, get tags value, etc.
 */
public class MXUIMeetTagConfig {

    public static final String HIDE_AUDIO = "MEET_WITHOUT_AUDIO";
    public static final String HIDE_VIDEO = "MEET_WITHOUT_VIDEO";
    public static final String HIDE_SHARING = "MEET_WITHOUT_SHARING";
    public static final String HIDE_SHARING_FILE = "MEET_WITHOUT_SHARE_FILE";
    public static final String HIDE_INVITE = "MEET_WITHOUT_INVITE";
    public static final String DISABLE_ATTENDEE_ANNOTATE = "MEET_ATTENDEE_WITHOUT_ANNOTATE";
    public static final String HIDE_PARTICIPANT = "MEET_WITHOUT_PARTICIPANT";

    public static final String AUTO_JOIN_MEET ="MEET_AUTO_JOIN_AUDIO";
    public static final String HAS_UNMUTE_FOR_ATTENDEE="MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE";
    public static final String MUTED_WHEN_JOIN_AUDIO="MEET_ATTENDEE_AUDIO_MUTEONENTRY";//Attendee will be muted when joins audio
    public static final String DISABLE_VIDEO_FOR_ATTENDEE="MEET_ATTENDEE_WITHOUT_VIDEO";
    public static final String HIDE_ATTENDEE_INVITE = "MEET_ATTENDEE_WITHOUT_INVITE";

    public static final String UNMUTE_ATTENDEE_FOR_HOST = "MEET_HOST_ENABLE_UNMUTE_ALL";
    public static final String UNMUTE_ATTENDEE_FOR_PRESENTER = "MEET_PRESENTER_ENABLE_UNMUTE_ALL";

    /**
     * getMeetSettingsByTag compares a tag against this value to decide what counts as enabled;
     * most tags use "0", while the participant panel, auto join, mute on entry and both unmute-all
     * tags pass "1".
     */
    public static final String  TAG_DEFAULT_VALUE_ONE = "1";
    public static final String  TAG_DEFAULT_VALUE_ZERO = "0";


    /**
     * getInstance creates this on its first call and cleanup sets it back to null, so the next
     * getInstance builds a fresh object whose remoteFlags is null; a caller holding the old
     * reference keeps the old object.
     */
    private static MXUIMeetTagConfig instance;
    /**
     * getRemoteMeetTagFlags reuses this object across calls during a meet, so every caller gets
     * the same object, and each call overwrites it.
     */
    private MeetTagsFlags remoteFlags;

    public static MXUIMeetTagConfig getInstance()
    {
        if (instance == null)
        {
            instance = new MXUIMeetTagConfig();
        }
        return instance;

    }

    /**
     * Clear the MXUIMeetTagConfig instance
     */
    public void cleanup()
    {
        instance = null;
    }

    /**
     * This class defines the flags for every meet tag
     */
    public class MeetTagsFlags
    {
        //for the following variables, 0 means enable, 1 means disable, 2 means flag is not set, need to handle differently for local and remote tags.
        public static final int TAG_ENABLE = 0;
        public static final int TAG_DISABLE = 1;
        /**
         * A field keeps this value when nothing assigns it, for example every field when no meet
         * controller is found. It is also the result for a tag whose value is null or empty.
         */
        public static final int TAG_NOT_SET = 2;

        public int hasAudio = TAG_NOT_SET;
        public int hasVideo = TAG_NOT_SET;
        public int hasSharing = TAG_NOT_SET;
        public int hasSharingFiles = TAG_NOT_SET;
        public int hasInviteParticipants = TAG_NOT_SET;
        public int hasInviteForAttendee = TAG_NOT_SET;
        public int enableAttendeeAnnotate = TAG_NOT_SET;
        public int participantPanelDisabled = TAG_NOT_SET;

        public int hasAutoJoinMeet = TAG_NOT_SET;
        public int attendeeJoinMeetMuted = TAG_NOT_SET;
        public int hasUnmuteForAttendee = TAG_NOT_SET;
        public int hasVideoForAttendee = TAG_NOT_SET;

        public int unMuteAttendeeForHost = TAG_NOT_SET;
        public int unMuteAttendeeForPresenter = TAG_NOT_SET;
    }

    public MeetTagsFlags getLocalMeetTagFlags()
    {
        MeetTagsFlags flags = new MeetTagsFlags();

        // Looks up the controller by the current meet id under the key "MeetSessionController";
        // the cast requires the stored object to be the implementation class.
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId() , "MeetSessionController");
        // Without a controller or config, the new object is returned with every field still
        // TAG_NOT_SET.
        if(meetSessionController != null && meetSessionController.getMeetSessionConfig() != null)
        {
            MeetSessionConfig config = meetSessionController.getMeetSessionConfig();
            // A false setting maps to 1 (disabled) and a true one to 0 (enabled). Audio counts as
            // enabled if telephony or VoIP is on, so telephony off with VoIP on gives 0.
            flags.hasAudio = !(config.isTelephonyEnabled() || config.isVoIPEnabled()) ? 1 : 0;
            flags.hasVideo = !config.isVideoEnabled() ? 1 : 0;
            flags.hasInviteParticipants = !config.isInviteParticipantEnabled() ? 1 : 0;

            flags.hasAutoJoinMeet = !config.isAutoJoinVoIPEnabled() ? 1 : 0;
            flags.hasUnmuteForAttendee = !config.isUnmuteByAttendeeEnabled() ? 1 : 0;
            flags.attendeeJoinMeetMuted = !config.isAttendeeJoinVoIPMutedEnabled() ? 1 : 0;

            flags.unMuteAttendeeForHost = !config.isUnmuteByHostEnabled() ? 1 : 0;
            flags.unMuteAttendeeForPresenter = !config.isUnmuteByPresenterEnabled() ? 1 : 0;

            //TODO local config doesn't have the sharing, file sharing, annotate, attendee invite, participant panel and attendee video items
        }
        return flags;
    }

    public MeetTagsFlags getRemoteMeetTagFlags()
    {

        // Outside a meet the tags are not read, and the result is a new local object rather than
        // the cached remoteFlags.
        if (!LiveMeetManager.getInst().isMeetInProgress())
        {
            return getLocalMeetTagFlags();
        }

        if (remoteFlags ==null)
        {
            remoteFlags = new MeetTagsFlags();
        }

        // Every field is rewritten on each call. With the "0" default, a HIDE_AUDIO value of "1"
        // yields TAG_DISABLE and "0" yields TAG_ENABLE.
        remoteFlags.hasAudio = (getMeetSettingsByTag(HIDE_AUDIO));
        remoteFlags.hasVideo = (getMeetSettingsByTag(HIDE_VIDEO));
        remoteFlags.hasSharing = (getMeetSettingsByTag(HIDE_SHARING));
        remoteFlags.hasSharingFiles = (getMeetSettingsByTag(HIDE_SHARING_FILE));
        remoteFlags.hasInviteParticipants = (getMeetSettingsByTag(HIDE_INVITE));
        remoteFlags.enableAttendeeAnnotate = (getMeetSettingsByTag(DISABLE_ATTENDEE_ANNOTATE));
        remoteFlags.hasInviteForAttendee = (getMeetSettingsByTag(HIDE_ATTENDEE_INVITE));

        // This tag and the later ones that pass "1" reverse the mapping: a value of "1" yields
        // TAG_ENABLE and "0" yields TAG_DISABLE.
        remoteFlags.participantPanelDisabled = (getMeetSettingsByTag(HIDE_PARTICIPANT,TAG_DEFAULT_VALUE_ONE));

        remoteFlags.hasAutoJoinMeet = (getMeetSettingsByTag(AUTO_JOIN_MEET, TAG_DEFAULT_VALUE_ONE));
        remoteFlags.hasUnmuteForAttendee = (getMeetSettingsByTag(HAS_UNMUTE_FOR_ATTENDEE));
        remoteFlags.attendeeJoinMeetMuted = (getMeetSettingsByTag(MUTED_WHEN_JOIN_AUDIO, TAG_DEFAULT_VALUE_ONE));
        remoteFlags.hasVideoForAttendee = (getMeetSettingsByTag(DISABLE_VIDEO_FOR_ATTENDEE));

        remoteFlags.unMuteAttendeeForHost = (getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_HOST, TAG_DEFAULT_VALUE_ONE));
        remoteFlags.unMuteAttendeeForPresenter = (getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_PRESENTER, TAG_DEFAULT_VALUE_ONE));

        return remoteFlags;
    }

    /**
     *0:enabled 1:disable 2:not set
     */
    public int getMeetSettingsByTag(String tag)
    {
        return getMeetSettingsByTag(tag, TAG_DEFAULT_VALUE_ZERO);
    }

    /**
     * 0:enabled 1:disable 2:not set
     * Defines a method to get current value for a given tag string
     *
     * @param tag the string of the tag
     * @param defaultValue the tag value that counts as enabled
     * @return TAG_NOT_SET if the tag has no value, TAG_ENABLE if the value equals defaultValue, otherwise TAG_DISABLE.
     */
    public int getMeetSettingsByTag(String tag, String defaultValue)
    {
        // Passes a null fallback so that a missing tag is told apart from a set one; a null result
        // and an empty one both give TAG_NOT_SET.
        String tagValue = LiveMeetManager.getInst().getTagValue(tag,null);
        if (TextUtils.isEmpty(tagValue))
        {
            return MeetTagsFlags.TAG_NOT_SET;
        }
        // defaultValue must not be null, because equals is called on it. Any other non-empty
        // value, such as "2" or "true", gives TAG_DISABLE.
        if(defaultValue.equals(tagValue))
        {
            return MeetTagsFlags.TAG_ENABLE;
        }
        else
        {
            return MeetTagsFlags.TAG_DISABLE;
        }
    }
}
