/*
 * Operations the dial-in presenter needs from its screen: a context for starting the call, a
 * call-permission request, and setters for the shown dial-in details.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ApiCallback;

public interface DialInView extends MvpView {
    Context getContext();

    void requestCallPermission(ApiCallback<Void> callback);

    void setLocationNumber(String location, String number);

    void setMeetId(String meetId);

    void setParticipantNumber(String participantNumber);
}
