package com.belrazo.binder.ui.base;

import android.view.ViewStub;

/**
 * Sets up the bottom bar, inflating it from the activity's view stub.
 */
public abstract class SimpleBottomBarConfiguration {
    public abstract void configure(ViewStub viewStub);
}
