/*
 * Screen operations the ring presenter calls: stop ringing, close, report an ended meet, and route
 * to the meet, the waiting room or an unavailable notice.
 */
package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpView;

public interface MeetRingView extends MvpView {

    void dismiss();

    void stopRing();

    void onMeetEnded();

    void navigateToMeet();

    void enterWaitingRoom(BinderObject binderObject, String meetId);
    void showNotAvailable(BinderObject binderObject);
}
