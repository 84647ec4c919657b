/*
 * Supplies the region picker's dial-in numbers. When a view is attached, it fetches the telephony
 * call-in numbers from LiveMeetManager and pushes them to that view at once, and it forgets the
 * view in onViewDestroy.
 */
package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.MxSession;

import java.util.List;

public class SelectRegionPresenterImpl implements SelectRegionPresenter {
    private static final String TAG = SelectRegionPresenterImpl.class.getSimpleName();
    private SelectRegionView view;

    @Override
    public void cleanup() {
    }

    @Override
    public void initialize(Void arg) {
    }

    @Override
    public void onViewCreate(SelectRegionView v) {
        this.view = v;
        List<MxSession.PhoneNumberInfo> items = LiveMeetManager.getInst().getTelephonyCallinNumbers();
        view.setListItems(items);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }
}
