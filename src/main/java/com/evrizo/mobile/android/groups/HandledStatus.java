/*
 * Holds the handling state of a call-log entry, the agent who handled it and an optional note, and
 * can be rebuilt from an Android Bundle, as CallLogItem.fromBundle does for its nested status.
 */
package com.evrizo.mobile.android.groups;

import android.os.Bundle;

public class HandledStatus {
    private CallLogItem.HandledState state;
    private GroupContact agent;

    private String note = null;

    /**
     * A missing "state" key reads as 0 and maps to UNHANDLED, while a code that matches no
     * constant leaves state null; a missing agent Bundle leaves agent null.
     */
    public static HandledStatus fromBundle(Bundle bundle) {
        HandledStatus result = new HandledStatus();

        result.state = CallLogItem.HandledState.fromCode(bundle.getInt("state"));

        Bundle src = bundle.getBundle("agent");
        GroupContact agent = null;
        if (src != null) {
            agent = GroupContact.fromBundle(src);
            result.setAgent(agent);
        }

        String timeStamp = bundle.getString("timeStamp");
        result.setTimeStamp(timeStamp);      // not yet implemented

        result.note = bundle.getString("note");

        return result;
    }

    public GroupContact getAgent() {
        return agent;
    }

    public String getNote() {
        return note;
    }

    public CallLogItem.HandledState getState() {
        return state;
    }

    public void setAgent(GroupContact agent) {
        this.agent = agent;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setState(CallLogItem.HandledState state) {
        this.state = state;
    }

    public void setTimeStamp(String timeStamp) {
        // stubbed
    }
}
