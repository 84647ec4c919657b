package com.belrazo.sdk.meet.model;

/**
 * This class is used for set a specified time reminder.
 * You can register a listener by {@link MeetSession#setOnMeetWillExpiredEventListener(com.belrazo.sdk.common.EventListener)} to receive a warning event.
 */
public class MeetExpiredData {
    /**
     * Both values are in milliseconds and are stored as given, with no range check.
     */
    private final long maxDuration;
    /**
     * This counts toward the warning, not toward the meeting end. For example, maxDuration 600000
     * with remainTime 60000 means 10 minutes left and a warning due in 1 minute.
     */
    private final long remainTime;

    /**
     * @param maxDuration The allowed meeting duration left. Unit: millisecond.
     * @param remainTime The remaining time to execute warning operation for this meeting. Unit: millisecond.
     */
    public MeetExpiredData(long maxDuration, long remainTime) {
        this.maxDuration = maxDuration;
        this.remainTime = remainTime;
    }

    /**
     * Gets the allowed meeting duration left. Unit: millisecond.
     * @return The allowed meeting duration left. Unit: millisecond.
     */
    public long getMaxDuration() {
        return maxDuration;
    }

    /**
     *  Gets the remaining time to execute warning operation for this meeting. Unit: millisecond.
     * @return  The remaining time to execute warning operation for this meeting. Unit: millisecond.
     */
    public long getRemainTime() {
        return remainTime;
    }
}
