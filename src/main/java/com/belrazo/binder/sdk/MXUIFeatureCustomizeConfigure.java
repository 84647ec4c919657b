/*
 * Holds one process-wide MeetFlags object of public, mutable switches that callers set and
 * MXUIFeatureConfig reads. getInstance creates the holder on first use and returns that same
 * holder afterwards, and getMeetFlags returns the same MeetFlags reference each time, so a field
 * changed through one caller is seen by every later read. Of these switches, MXUIFeatureConfig
 * reads shareDocumentEnabled, shareScreenEnabled, enableAnnotateOfPartcipants, inviteForAttendee,
 * inviteViaSMS, participantPanelDisabled and meetLinkEnabled.
 */
package com.belrazo.binder.sdk;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MXUIFeatureCustomizeConfigure {
    private static MXUIFeatureCustomizeConfigure instance = null;
    private MeetFlags meetFlags = new MeetFlags();

    /**
     * Built on the first call; this class never replaces or clears it, so flags set on it last for
     * the process.
     */
    public static MXUIFeatureCustomizeConfigure getInstance() {
        if (instance == null) {
            instance = new MXUIFeatureCustomizeConfigure();
        }

        return instance;
    }

    public MeetFlags getMeetFlags() {
        return meetFlags;
    }

    /**
     * Class defines the meet flags for customized configurations
     */
    public static class MeetFlags {
        public boolean telephonyEnabled = true;
        public boolean voiceIPEnabled = true;
        public boolean videoEnabled = true;
        public boolean shareScreenEnabled = true;
        public boolean shareDocumentEnabled = true;
        public boolean meetRecordingEnabled = true;
        /**
         * Private, unlike its neighbours, and within this class it is read only by toString.
         */
        private boolean scheduleMeetEnabled = false;
        public boolean autoJoinVOIP = false;
        public boolean autoStartVideo = false;
        public boolean inviteParticipants = true;
        public boolean inviteForAttendee = true;
        public boolean inviteViaSMS = true;
        /**
         * Private as well and, like scheduleMeetEnabled, within this class it is read only by
         * toString.
         */
        private boolean inviteViaEmail = true;
        public boolean meetLinkEnabled = true;
        public boolean enableAnnotateOfPartcipants = true;

        /**
         * MXUIFeatureConfig.hasParticipantsList decides from participantPanelDisabled and the
         * remote tag, not from this field.
         */
        @Deprecated
        public boolean hasParticipantsList = true;

        public boolean attendeeJoinMeetMuted = false;

        public boolean hasUnmuteForAttendee = true;
        public boolean hasVideoForAttendee = true;

        public boolean unMuteAttendeeForHostEnabled = false;

        public boolean unMuteAttendeeForPresenter = false;

        public boolean supportMeetFloatMode = true;
        public boolean clipMeetScreenEnabled = true;
        public boolean saveMeetFileEnabled = true;

        public boolean chatDisabled = false;
        /**
         * Has an inverted sense: hasParticipantsList shows the list only while this is false.
         */
        public boolean participantPanelDisabled = false;

        public boolean ringCallEnabled = true;
        public boolean hideMeetID = false;

        public MeetFlags() {

        }

        /**
         * Appends all 28 fields by name through ToStringBuilder's default style, the private ones
         * included; a new flag shows in the output only once it is appended here.
         */
        @Override
        public String toString() {
            ToStringBuilder toStringBuilder = new ToStringBuilder(this);
            toStringBuilder.append("telephonyEnabled", telephonyEnabled);
            toStringBuilder.append("voiceIPEnabled", voiceIPEnabled);
            toStringBuilder.append("videoEnabled", videoEnabled);
            toStringBuilder.append("shareScreenEnabled", shareScreenEnabled);
            toStringBuilder.append("shareDocumentEnabled", shareDocumentEnabled);
            toStringBuilder.append("meetRecordingEnabled", meetRecordingEnabled);
            toStringBuilder.append("scheduleMeetEnabled", scheduleMeetEnabled);
            toStringBuilder.append("autoJoinVOIP", autoJoinVOIP);
            toStringBuilder.append("autoStartVideo", autoStartVideo);
            toStringBuilder.append("inviteParticipants", inviteParticipants);
            toStringBuilder.append("inviteForAttendee", inviteForAttendee);
            toStringBuilder.append("inviteViaSMS", inviteViaSMS);
            toStringBuilder.append("inviteViaEmail", inviteViaEmail);
            toStringBuilder.append("meetLinkEnabled", meetLinkEnabled);

            toStringBuilder.append("enableAnnotateOfPartcipants", enableAnnotateOfPartcipants);

            toStringBuilder.append("hasParticipantsList", hasParticipantsList);

            toStringBuilder.append("attendeeJoinMeetMuted", attendeeJoinMeetMuted);
            toStringBuilder.append("hasUnmuteForAttendee", hasUnmuteForAttendee);
            toStringBuilder.append("hasVideoForAttendee", hasVideoForAttendee);

            toStringBuilder.append("unMuteAttendeeForHostEnabled", unMuteAttendeeForHostEnabled);
            toStringBuilder.append("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter);

            toStringBuilder.append("supportMeetFloatMode", supportMeetFloatMode);
            toStringBuilder.append("clipMeetScreenEnabled", clipMeetScreenEnabled);
            toStringBuilder.append("saveMeetFileEnabled", saveMeetFileEnabled);
            toStringBuilder.append("chatDisabled", chatDisabled);
            toStringBuilder.append("participantPanelDisabled", participantPanelDisabled);
            toStringBuilder.append("ringCallEnabled", ringCallEnabled);
            toStringBuilder.append("hideMeetID", hideMeetID);

            return toStringBuilder.toString();
        }
    }
}
