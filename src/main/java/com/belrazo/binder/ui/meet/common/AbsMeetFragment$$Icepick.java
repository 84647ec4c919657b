/*
 * Copies mPanelId and mMeetLink of an AbsMeetFragment into and out of a saved-state Bundle under
 * keys prefixed by the helper string; save runs the superclass injector first, restore runs it
 * last and skips a null Bundle.
 */
package com.belrazo.binder.ui.meet.common;

import android.os.Bundle;

import icepick.Injector;

public class AbsMeetFragment$$Icepick<T extends AbsMeetFragment> extends Injector.Object<T> {
    private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.meet.common.AbsMeetFragment$$Icepick.");

    @Override
    public void restore(T target, Bundle state) {
        if (state == null) return;
        target.mPanelId = H.getInt(state, "mPanelId");
        target.mMeetLink = H.getString(state, "mMeetLink");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        H.putInt(state, "mPanelId", target.mPanelId);
        H.putString(state, "mMeetLink", target.mMeetLink);
    }
}
