/*
 * Suspends the live meeting's VoIP audio while a phone call is active and restores it once the
 * call is over. Each of the five call callbacks funnels into either onCallStarted or onCallEnded,
 * which are the only places that act. A static flag records that VoIP was left, so a restore runs
 * only after an earlier leave. Both steps do nothing when no LiveMeetManager instance exists.
 */
package com.belrazo.binder.ui.meet.misc;

import android.content.Context;

import com.belrazo.binder.ui.base.PhonecallReceiver;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

import java.util.Date;

public class CallReceiver extends PhonecallReceiver {

    private static final String TAG = CallReceiver.class.getSimpleName();
    /**
     * Static, so the value set when a call starts is seen by whichever receiver instance handles
     * the end of that call.
     */
    private static boolean isVoipLeft;

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        onCallStarted();
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        onCallStarted();
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        Log.i(TAG, "onIncomingCallEnded");
        onCallEnded();
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        Log.i(TAG, "onOutgoingCallEnded");
        onCallEnded();
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        Log.i(TAG, "onMissedCall");
        // A missed call counts as an ended call, so VoIP left when the incoming call started is
        // restored here.
        onCallEnded();
    }

    private void onCallStarted() {
        Log.i(TAG, "callStarted");
        if (LiveMeetManager.getInst() != null) {
            // Set before leaving VoIP so that the matching onCallEnded knows it has something to
            // restore.
            isVoipLeft = true;
            LiveMeetManager.postMeetLog("CallReceiver callStarted");
            LiveMeetManager.getInst().saveAndLeaveVoip();
            LiveMeetManager.getInst().disableVoiceInMeeting();
        }
    }

    private void onCallEnded() {
        Log.i(TAG, "callEnded: isVoipLeft={}", isVoipLeft);
        if (LiveMeetManager.getInst() != null) {
            // Skips the restore when this call never made the meeting leave VoIP, for example a
            // call that began while no meeting instance existed; clearing the flag first keeps a
            // second end event from restoring twice.
            if (isVoipLeft) {
                isVoipLeft = false;
                LiveMeetManager.postMeetLog("CallReceiver callEnded");
                LiveMeetManager.getInst().restoreVoip();
                LiveMeetManager.getInst().enableVoiceInMeeting();
            }
        }

    }
}
