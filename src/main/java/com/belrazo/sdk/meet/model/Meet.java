package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

import java.util.List;
import java.util.Map;

/**
 * Parcelable, so implementations can be passed between Android components. All times here are in
 * milliseconds.
 */
public interface Meet extends Parcelable {

    /**
     * Returns the ID of the meet.
     * @return the ID
     */
    String getID();

    /**
     * Returns the topic of the meet.
     * @return the topic of the meet
     */
    String getTopic();

    /**
     * Returns the agenda of the meet.
     * @return the agenda
     */
    String getAgenda();

    /**
     * If the meet is a recurrent meet.
     * @return the flag
     */
    boolean isRecurrentMeet();

    /**
     * If the meet is accepted.
     * @return the flag
     */
    boolean isAccepted();

    /**
     * If the meet is missed.
     * @return the flag
     */
    boolean isMissed();

    /**
     * If the meet is a UC meet.
     * @return the flag
     */
    boolean isUCMeet();

    /**
     * If the meet is in progress.
     * @return the flag
     */
    boolean isInProgress();

    /**
     * Returns the start time(millisecond) of the meet.
     * @return the start time
     */
    long getStartTime();

    /**
     * Returns the end time(millisecond) of the meet.
     * @return the end time
     */
    long getEndTime();

    /**
     * Returns the scheduled start time(millisecond) of the meet.
     * @return the scheduled start time
     */
    long getScheduleStartTime();

    /**
     * Returns the scheduled end time(millisecond) of the meet.
     * @return the scheduled end time
     */
    long getScheduleEndTime();

    /**
     * Returns the members of the meet.
     * @return the members
     */
    List<User> getMembers();

    /**
     * Returns the host of the meet.
     * @return the host
     */
    User getHost();

    /**
     * Returns the meet URL.
     * @return the URL
     */
    String getMeetUrl();

    /**
     * Returns the recording name.
     * @return the name
     */
    String getMeetRecordingName();

    /**
     * Returns the recording URL.
     * @return the URL
     */
    String getMeetRecordingUrl();

    /**
     * Returns the tags.
     * @return the tags
     */
    Map<String, String> getTags();

    /**
     * Returns the meet detail.
     * @return the meet detail
     */
    MeetDetail getMeetDetail();

}
