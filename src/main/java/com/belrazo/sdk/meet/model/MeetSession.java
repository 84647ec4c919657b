package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * This class represents a meet session.
 */
public interface MeetSession extends Parcelable {

    /**
     * These events report a started or stopped transition, not a continuous state.
     */
    enum VideoState {
        VIDEO_STARTED,
        VIDEO_STOPPED
    }

    enum ScreenShareState {
        SCREEN_SHARE_STARTED,
        SCREEN_SHARE_STOPPED
    }

    enum VoIPState {
        VoIP_JOINED,
        VoIP_LEFT
    }

    /**
     * Delivered through setOnReconnectEventListener. RECONNECTING may be followed by RECONNECTED,
     * RECONNECT_FAILED or RECONNECT_TIMEOUT.
     */
    enum ReconnectState {
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED,
        RECONNECT_TIMEOUT
    }

    /**
     * Returns the meet belonging to this session.
     * @return The {@link Meet} instance.
     */
    Meet getMeet();

    /**
     * Returns the participants list belonging to this session.
     * @return The participants list.
     */
    List<MeetParticipant> getParticipants();

    /**
     * Sets the EventListener to receive meet event when the participants are joined.
     * @param listener The EventListener to be set.
     */
    void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> listener);

    /**
     * Sets the EventListener to receive meet event when the participants are left.
     * @param listener The EventListener to be set.
     */
    void setOnParticipantLeftEventListener(EventListener<MeetParticipant> listener);

    /**
     * Sets the EventListener to receive meet event when the participants are updated.
     * @param listener The EventListener to be set.
     */
    void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> listener);

    /**
     * Sets the EventListener to receive meet event when the VoIP state is changed.
     * @param listener The EventListener to be set.
     */
    void setOnVoIPStateEventListener(EventListener<VoIPState> listener);

    /**
     * Sets the EventListener to receive meet event when the video state is changed.
     * @param listener The EventListener to be set.
     */
    void setOnVideoStateEventListener(EventListener<VideoState> listener);

    /**
     * Sets the EventListener to receive meet event when the screen-share state is changed.
     * @param listener The EventListener to be set.
     */
    void setOnScreenShareStateEventListener(EventListener<ScreenShareState> listener);

    /**
     * Sets the EventListener to receive meet event when this meet is ended.
     * @param listener The EventListener to be set.
     */
    void setOnMeetEndedEventListener(EventListener<Void> listener);

    /**
     * Sets the EventListener to receive meet event when the recording url is ready.
     * @param listener The EventListener to be set.
     */
    void setOnRecordingUrlReadyEventListener(EventListener<String> listener);

    /**
     * Sets the EventListener to receive meet event when the users are invited.
     * @param listener The EventListener to be set.
     */
    void setOnUsersInvitedEventListener(EventListener<List<User>> listener);

    /**
     * Sets the EventListener to receive meet event when the reconnect state is changed.
     * @param listener The EventListener to be set.
     */
    void setOnReconnectEventListener(EventListener<ReconnectState> listener);

    /**
     * Sets the EventListener to receive meet event when this meet is expired.
     * @param listener The EventListener to be set.
     */
    void setOnMeetExpiredEventListener(EventListener<Integer> listener);

    /**
     * Sets the EventListener to receive meet event when this meet is gonna expired.
     * @param listener The EventListener to be set.
     */
    void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener);

    /**
     * Starts a video streaming.
     * @param cameraId The id of camera to be used.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void startVideo(int cameraId, ApiCallback<Void> callback);

    /**
     * Starts screen sharing.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void startScreenSharing(ApiCallback<Void> callback);

    /**
     * Starts sharing a file.
     * @param fileId The id of file to be shared.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void startFileSharing(String fileId, ApiCallback<Void> callback);

    /**
     * Starts sharing a whiteboard.
     * @param pageId The id of whiteboard page to be shared.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void startWhiteBoardSharing(String pageId, ApiCallback<Void> callback);

    /**
     * Joins to VoIP.
     * @param muted If join to VoIP with muted.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void joinVoIP(boolean muted, ApiCallback<Void> callback);

    /**
     * Leaves VoIP.
     */
    void leaveVoIP();

    /**
     * Enables/Disables speaker phone.
     * @param on If enable/disable speaker phone.
     */
    void turnOnSpeaker(boolean on);

    /**
     * Ends the meeting. If you are the meeting owner you will end the meeting otherwise
     * you will leave the meeting.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void endOrLeaveMeet(final ApiCallback<String> callback);

    /**
     * Invites the users to the meeting.
     * @param users The users to be invited to meeting.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void inviteParticipants(List<User> users, ApiCallback<Void> callback);

    /**
     * Invites the users to the meeting.
     * @param meetId The id of meeting.
     * @param users The users to be invited to meeting.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void inviteParticipants(String meetId, List<String> users, ApiCallback<Void> callback);

    /**
     * Cleans up this instance.
     */
    void cleanup();
}
