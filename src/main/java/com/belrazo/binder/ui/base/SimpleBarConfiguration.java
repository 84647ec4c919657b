package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up the top bar for the fragment that returned it.
 */
public abstract class SimpleBarConfiguration {
    public abstract void configure(ActionBarView actionBarView);
}
