package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Lets the host app invite a participant to the meeting again; the extras carry KEY_ORG_ID and
 * KEY_UNIQUE_ID of the participant.
 */
public interface OnReInviteToMeetCallback {

    void onInviteToMeet(String meetId, String meetUrl, Bundle extras);
}
