package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when request meet recording url done.
 */
public interface OnRequestMeetRecordingUrlCallback {

    /**
     * Receives the recording url once the request succeeds.
     */
    void onRequestUrlSuccess(String url);
}
