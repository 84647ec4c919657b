/*
 * Feeds the dial-in screen from the live meet state and places the dial-in call. onViewCreate
 * shows the first call-in number, the meet id and, when the user has a roster, the participant
 * number. onSelectPhoneNumber builds a tel URI that dials the chosen number and then keys in the
 * meet id and participant number, and starts the call once the view reports call permission.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

import java.util.List;

public class DialInPresenterImpl implements DialInPresenter {
    private static final String TAG = DialInPresenterImpl.class.getSimpleName();
    private DialInView view;

    @Override
    public void initialize(Void aVoid) {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onViewCreate(DialInView view) {
        this.view = view;
        // The list is assumed non-null; an empty list leaves the location and number fields as
        // they are.
        List<MxSession.PhoneNumberInfo> phoneNumbers = LiveMeetManager.getInst().getTelephonyCallinNumbers();
        if (!phoneNumbers.isEmpty()) {
            this.view.setLocationNumber(phoneNumbers.get(0).location, phoneNumbers.get(0).number);
        }
        this.view.setMeetId(LiveMeetManager.getInst().getMeetId());
        if (LiveMeetManager.getInst().getMyRoster() != null) {
            this.view.setParticipantNumber(String.valueOf(LiveMeetManager.getInst().getMyRoster().getParticipantNum()));
        }
    }

    @Override
    public void onSelectPhoneNumber(String selectedNumber) {
        String meetId = LiveMeetManager.getInst().getMeetId();
        // Like onViewCreate, the participant number is used only when a roster exists.
        String participantNumber = LiveMeetManager.getInst().getMyRoster() != null
                ? String.valueOf(LiveMeetManager.getInst().getMyRoster().getParticipantNum()) : "";

        // The hash is percent-encoded as %23 because a raw # in the URI would begin a fragment and
        // cut off the rest of the dial string.
        String hashtag = Uri.encode("#");
        // commas make the dialer pause before sending the meet id and participant number
        String dialString = selectedNumber + ",,," + meetId + hashtag + ",," + participantNumber + hashtag;

        Log.d(TAG, "Call " + dialString);
        // ACTION_CALL dials without a dialer confirmation, which needs the CALL_PHONE permission
        // requested below.
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialString));
        // Needed because the activity is started from the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without an attached view no permission is requested and no call is placed.
        if (view != null) {
            final Context context = view.getContext().getApplicationContext();
            view.requestCallPermission(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onCallPermissionGranted(aVoid);
                }

                @Override
                public void onFailed(SessionError error) {
                }

                private void onCallPermissionGranted(Void aVoid) {
                    // Runs only while a view is attached at call time. The context is captured
                    // then, so the call is placed even if the view was destroyed meanwhile.
                    context.startActivity(intent);
                }
            });
        }
    }
}
