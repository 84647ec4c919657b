/*
 * Callback the view holder invokes once a recording action request succeeds.
 */
package com.evrizo.mobile.android.calls.recording.ui;

public interface CallRecordingListener {

    void onActionSucceeded();

}
