package com.belrazo.binder.sdk;

/**
 * Defines a class to handle user actions exceeded limitations notification
 */
public abstract class MXUserActionExceededCallback implements UserActionExceededCallback {

    /**
     * Receives notification that session duration exceeded when schedule a meet
     *
     * @param limit the allowed session duration limitation
     */
    public abstract void onSessionDurationExceededWhenSchedule(long limit);

    /**
     * Receives notification that the number of members in the meet is exceeded when user tries to join the meet.
     *
     * @param username the user name
     * @param limit    max allowed number of members in meet
     */
    public abstract void onNumberOfMeetMemberExceededWhenJoinMeet(String username,long limit);

}
