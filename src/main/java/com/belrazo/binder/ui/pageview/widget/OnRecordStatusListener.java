/*
 * Callback for receiving a recording time tick as a count of seconds.
 */
package com.belrazo.binder.ui.pageview.widget;

public interface OnRecordStatusListener {
    void onRecordTimeTick(int seconds);
}
