package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import icepick.Injector;

/**
 * Saves and restores the selected tab across recreation through a Bundle.
 */
public class BinderFragment$$Icepick<T extends com.belrazo.binder.ui.conversation.BinderFragment> extends Injector.Object<T> {
    private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.BinderFragment$$Icepick.");

    @Override
    public void restore(final T target, final Bundle state) {
        // A null bundle means a first start, so the field keeps its default.
        if (state == null) return;
        target.mSelectedTab = H.getInt(state, "mSelectedTab");
        super.restore(target, state);
    }

    @Override
    public void save(final T target, final Bundle state) {
        super.save(target, state);
        H.putInt(state, "mSelectedTab", target.mSelectedTab);
    }
}
