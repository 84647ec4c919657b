package com.belrazo.meetsdk;

/**
 * One person in a meet session, as the roster reports it.
 */
public interface Participant {
    enum VoipStatus {
        None, Mute, Unmute
    }

    enum VideoStatus {
        NotIn, InCameraOn, InCameraOff
    }

    enum CallInStatus {
        None, Mute, Unmute
    }

    String getEmail();

    String getFirstName();

    String getLastName();

    String getName();

    String getIdentifyId();

    String getParticipantId();

    String getOrgId();

    boolean isPureCallinUser();

    boolean isOnline();

    boolean isMyself();

    int getTag();

    CallInStatus getCallInStatus();

    VoipStatus getVoipStatus();

    VideoStatus getVideoStatus();
}
