/*
 * Presenter type bound to MeetFloatingView, with Void as its second type argument, matching
 * initialize(null) in MeetFloatViewImpl.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface MeetFloatingPresenter extends MvpPresenter<MeetFloatingView, Void> {
}
