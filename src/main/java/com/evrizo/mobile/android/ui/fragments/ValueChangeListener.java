/*
 * Callback that reports a boolean on/off state change to its implementer.
 */
package com.evrizo.mobile.android.ui.fragments;

public interface ValueChangeListener {

    void onStateChanged(boolean on);

}
