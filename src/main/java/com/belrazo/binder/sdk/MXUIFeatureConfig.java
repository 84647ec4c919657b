/*
 * Answers whether each meet-screen feature should be offered, recomputing every answer on each
 * call from up to five sources: the Branding singleton, user capabilities in UserCapUtil, the
 * customizable MeetFlags, the remote meet tag flags from MXUIMeetTagConfig, and the
 * MeetSessionController that ActionListenerManager holds for the current meet ID. Nothing is
 * cached, so results follow whatever those sources hold at call time. Several checks build on
 * others: auto-start video needs hasVideo, auto-join needs hasVOIP, both recording answers need
 * hasMeetRecording, and the invite variants need hasInviteParticipant.
 */
package com.belrazo.binder.sdk;

import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

/**
 * This class defines the feature configurations on meet screen
 *
 * @see MXUIFeatureCustomizeConfigure.MeetFlags
 */
public class MXUIFeatureConfig {
    /**
     * Starts from hasVideo, so every gate on video also gates auto-start; past that, auto-start is
     * on only when a session controller exists and its config enables it, so with no controller
     * the answer is false.
     */
    public static boolean hasAutoStartVideo() {
        if (!hasVideo())
            return false;

        // The controller is looked up by the current meet ID under the key "MeetSessionController"
        // and may be null; every method here checks for null, but each one picks its own fallback.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        return controller != null && controller.getMeetSessionConfig().isAutoStartVideoEnabled();
    }

    public static boolean hasAutoStartDS() {
        if (!hasShareScreen())
            return false;
        // auto start of desktop sharing is always off
        return false;
    }

    /**
     * Tag flag 2 and tag flag 0 both leave the answer to the MeetFlags shareDocumentEnabled switch
     * together with isAddFilesEnable, and any other tag value turns document sharing off; for
     * example, tag 1 with both switches on gives false.
     */
    public static boolean hasShareDocument() {
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharingFiles;
        if (tagFlag == 2) {
            if (!MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled || !isAddFilesEnable())
                return false;
            else return true;
        } else {
            if ((tagFlag != 0) || !MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled || !isAddFilesEnable())
                return false;
            else return true;
        }
    }

    /**
     * Same tag rule as document sharing: 0 or 2 keeps the MeetFlags annotate switch, anything else
     * gives false.
     */
    public static boolean hasAnnotateOfParticipants() {
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().enableAttendeeAnnotate;
        boolean enableAnnotateOfPartcipants = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants;
        if (tagFlag == 2) {
            return enableAnnotateOfPartcipants;
        } else {
            return enableAnnotateOfPartcipants && (tagFlag == 0);
        }
    }

    /**
     * Needs the branding screen-share capability and the MeetFlags shareScreenEnabled switch, then
     * applies the same tag rule; hasAutoStartDS calls this before its own fixed false.
     */
    public static boolean hasShareScreen() {
        boolean hasShareScreen = Branding.getInstance().hasScreenShare();
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharing;
        if (tagFlag == 2) {
            if (!hasShareScreen || !MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled)
                return false;
            else return true;
        } else {
            if (!hasShareScreen || (tagFlag != 0) || !MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled)
                return false;
            else return true;
        }
    }

    /**
     * These fixed answers read no configuration and do not depend on the meet, branding or
     * session.
     */
    public static boolean hasAutoShareFile() {
        return false;
    }

    public static boolean hasAutoShareWhiteboard() {
        return false;
    }

    public static boolean hasSaveMeetFile() {
        return false;
    }

    public static boolean hasDownload() {
        return true;
    }

    public static boolean hasAddFileMore() {
        return true;
    }

    public static boolean hasOnLineIndicator() {
        return Branding.getInstance().hasOnLineIndicator();
    }


    /**
     * Gated by hasMeetRecording; with a controller it returns the session's recording-enabled
     * value, and without one it returns true, the opposite of the false default in
     * isAutoRecordingEnabled below.
     */
    public static boolean hasAutoRecording() {
        if (!hasMeetRecording())
            return false;

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null) {
            return controller.getMeetSessionConfig().isRecordingEnabled();
        }
        return true;
    }

    /**
     * Reads the session's auto-recording setting after the recording gate, and gives false when no
     * controller exists.
     */
    public static boolean isAutoRecordingEnabled() {
        if (!hasMeetRecording())
            return false;

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            return controller.getMeetSessionConfig().isAutoRecordingEnabled();

        return false;
    }


    public static boolean hasTelephony() {
        // telephony can be switched off by a feature flag
        if (Flaggr.getInstance().isEnabled(R.bool.disable_telephony)) {
            return false;
        }

        // Every source is combined with AND: the user's telephony capability, the meet owner's
        // capability during a meet, branding, and the session switch when a controller exists.
        // Example: capabilities and branding true, no controller, tag 2 gives true; the same with
        // tag 1 gives false.
        boolean hasMeetTelephony = Branding.getInstance().hasMeetTelephony();
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;

        boolean allowMeetTelephony = UserCapUtil.getAllowMeetTelephony();
        // The owner's capability counts only while a meet is in progress; outside one, the user's
        // own capability alone applies.
        if (LiveMeetManager.isMeetInProgress()) {
            allowMeetTelephony = allowMeetTelephony && UserCapUtil.getMeetOwnerAllowMeetTelephony();
        }

        boolean hasTelePhoneFlag = allowMeetTelephony && hasMeetTelephony;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null)
            hasTelePhoneFlag = hasTelePhoneFlag && controller.getMeetSessionConfig().isTelephonyEnabled();

        // Tag 2 returns the combined value unchanged, tag 0 also keeps it, and any other tag value
        // forces false; most checks below repeat this rule.
        if (tagFlag == 2) {
            return hasTelePhoneFlag;
        }
        return hasTelePhoneFlag && (tagFlag == 0);
    }

    /**
     * Mirrors hasTelephony with the VoIP capability, branding and session switches and has no
     * Flaggr switch; it reads the same hasAudio tag, so a tag value other than 0 or 2 turns off
     * both audio paths.
     */
    public static boolean hasVOIP() {
        boolean hasMeetVoIP = Branding.getInstance().hasMeetVoIP();
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;

        boolean allowMeetVOIP = UserCapUtil.getAllowMeetVOIP();
        if (LiveMeetManager.isMeetInProgress()) {
            allowMeetVOIP = allowMeetVOIP && UserCapUtil.getMeetOwnerAllowMeetVOIP();
        }

        boolean hasVoipFlag = allowMeetVOIP && hasMeetVoIP;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null)
            hasVoipFlag = hasVoipFlag && controller.getMeetSessionConfig().isVoIPEnabled();

        if (tagFlag == 2) {
            return hasVoipFlag;
        }
        return hasVoipFlag && (tagFlag == 0);
    }

    /**
     * Branding and, when a controller exists, the session video switch must both allow video
     * before the hasVideo tag is applied.
     */
    public static boolean hasVideo() {
        boolean hasMeetVideo = Branding.getInstance().hasMeetVideo();
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideo;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            hasMeetVideo = hasMeetVideo && controller.getMeetSessionConfig().isVideoEnabled();

        if (tagFlag == 2) {
            return hasMeetVideo;
        }
        return hasMeetVideo && (tagFlag == 0);
    }

    /**
     * No branding or tag flag takes part: the user's capability, the owner's capability during a
     * meet, and the session recording switch when a controller exists.
     */
    public static boolean hasMeetRecording() {
        boolean hasMeetRecording = UserCapUtil.getAllowMeetRecording();
        if (LiveMeetManager.isMeetInProgress()) {
            hasMeetRecording = hasMeetRecording && UserCapUtil.getMeetOwnerAllowMeetRecording();
        }

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            return hasMeetRecording && controller.getMeetSessionConfig().isRecordingEnabled();

        return hasMeetRecording;
    }

    /**
     * Starts true, so with no controller the tag alone decides; with a controller its config
     * replaces that default before the tag rule runs.
     */
    public static boolean hasInviteParticipant() {
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteParticipants;

        boolean hasInviteParticipant = true;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            hasInviteParticipant = controller.getMeetSessionConfig().isInviteParticipantEnabled();

        if (tagFlag == 2) {
            return hasInviteParticipant;
        }
        return hasInviteParticipant && (tagFlag == 0);
    }

    /**
     * Needs hasInviteParticipant, which does its own controller lookup, plus the MeetFlags
     * inviteForAttendee switch, then applies its own tag with the 0-or-2 rule.
     */
    public static boolean hasInviteForAttendee() {
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteForAttendee;
        if (tagFlag == 2) {
            return hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee;
        } else {
            return hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee && (tagFlag == 0);
        }
    }

    /**
     * Needs invites in general, a meet link from hasMeetLink, and the MeetFlags inviteViaSMS
     * switch; no tag flag is read here.
     */
    public static boolean hasInviteViaSMS() {
        if (!hasInviteParticipant())
            return false;

        return hasMeetLink() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteViaSMS;
    }

    /**
     * Both inputs carry a disabling sense, so the list shows when the MeetFlags
     * participantPanelDisabled field is false and the tag is 0 or 2.
     */
    public static boolean hasParticipantsList() {
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().participantPanelDisabled;
        boolean participantPanelDisabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().participantPanelDisabled;
        if (tagFlag == 2) {
            return !participantPanelDisabled;
        } else {
            return (tagFlag == 0) && !participantPanelDisabled;
        }
    }

    public static boolean joinMeetWithMuted() {
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().attendeeJoinMeetMuted;

        // Unlike most tag checks, 2 does not defer here: only tag 0 allows a muted join, and the
        // session switch must then also agree.
        boolean hasJoinWithMuted = tagFlag == 0;

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            hasJoinWithMuted = hasJoinWithMuted && controller.getMeetSessionConfig().isAttendeeJoinVoIPMutedEnabled();

        return hasJoinWithMuted;
    }

    public static boolean hasUnmuteForAttendee() {
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasUnmuteForAttendee;

        // Reversed rule: only tag 1 blocks attendee unmute; 0, 2 or any other value leaves it to
        // the session switch, and with no controller the result is true.
        boolean hasUnmute = tagFlag != 1;

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            hasUnmute = hasUnmute && controller.getMeetSessionConfig().isUnmuteByAttendeeEnabled();

        return hasUnmute;
    }

    public static boolean hasVideoForAttendee() {
        if (!hasVideo()) {
            return false;
        }

        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideoForAttendee;

        // After the hasVideo gate, the same reversed rule applies: only tag 1 blocks attendee
        // cameras.
        boolean hasVideo = tagFlag != 1;

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            hasVideo = hasVideo && controller.getMeetSessionConfig().isActivateCameraByAttendeeEnabled();

        return hasVideo;
    }

    public static boolean hasAutoJoinVOIP() {
        if (!hasVOIP()) {
            return false;
        }

        // Branding exposes a disable switch, so it is negated; the session switch and the 0-or-2
        // tag rule then follow, after the hasVOIP gate.
        boolean hasAutoJoinVOIP = !Branding.getInstance().disableAutoJoinMeetAudio();
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAutoJoinMeet;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            hasAutoJoinVOIP = hasAutoJoinVOIP && controller.getMeetSessionConfig().isAutoJoinVoIPEnabled();

        if (tagFlag == 2) {
            return hasAutoJoinVOIP;
        } else {
            return hasAutoJoinVOIP && (tagFlag == 0);
        }
    }

    public static boolean hasUnMuteAttendeeForHost() {
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForHost;

        // Only tag 0 lets the host unmute attendees; with no controller the tag alone decides.
        boolean enabled = tagFlag == 0;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            return enabled && controller.getMeetSessionConfig().isUnmuteByHostEnabled();

        return enabled;
    }

    public static boolean hasUnMuteAttendeeForPresenter() {
        int tagFlag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForPresenter;

        // Same rule as for the host: only tag 0 allows it, and when a controller exists its
        // presenter setting must agree.
        boolean enabled = tagFlag == 0;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            return enabled && controller.getMeetSessionConfig().isUnmuteByPresenterEnabled();

        return enabled;
    }

    public static boolean hasMeetLink() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        // The session config wins when a controller exists; otherwise the MeetFlags
        // meetLinkEnabled switch decides, which hasInviteViaSMS relies on.
        if (controller != null)
            return controller.getMeetSessionConfig().isMeetLinkEnabled();

        return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetLinkEnabled;
    }

    /**
     * With no controller this and the next two checks default to true.
     */
    public static boolean hasMeetID() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            return controller.getMeetSessionConfig().isMeetIDEnabled();

        return true;
    }

    /**
     * Also read by hasShareDocument, so a session that disables adding files hides document
     * sharing as well.
     */
    public static boolean isAddFilesEnable() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            return controller.getMeetSessionConfig().isAddFileEnabled();

        return true;
    }

    public static boolean hasClipMeetScreen() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

        if (controller != null)
            return controller.getMeetSessionConfig().isClipMeetScreenEnabled();

        return true;
    }

    /**
     * The branding copy/move capability enables the import. When there is no controller or chat
     * config, the branding value alone decides.
     */
    public static boolean hasImportFromAnotherBinder(ChatControllerImpl chatController) {
        boolean copyMoveAllowed = Branding.getInstance().hasCopyMoveToAnotherBinder();

        boolean importEnabled = true;
        if (chatController != null && chatController.getChatConfig() != null)
            importEnabled = chatController.getChatConfig().isImportFromOtherChatEnabled();

        return copyMoveAllowed && importEnabled;
    }

    /**
     * Fixed true that reads no configuration.
     */
    public static boolean hasBinderDuplicationOption() {
        return true;
    }
}
