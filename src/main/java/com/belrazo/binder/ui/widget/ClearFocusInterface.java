package com.belrazo.binder.ui.widget;

/**
 * Marks an input view that gives up its focus, and hides the keyboard, when the user touches
 * outside it (see MXStackActivity).
 */
public interface ClearFocusInterface {
}
