/*
 * Presenter contract for the ring screen: dismiss the ring, join, or check joining by key.
 */
package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface MeetRingPresenter extends MvpPresenter<MeetRingView, UserBinder> {

    void dismiss();

    void joinMeet();

    void checkJoin(String permenantID);
}
