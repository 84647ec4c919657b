package com.evrizo.mobile.android.eventchannel;

import com.evrizo.mobile.android.VoidResultCallback;

/**
 * Waits for the reply to a caps or subscribe request and reports its outcome once; being
 * persistent, it is removed after the first match.
 */
class CapsPublishListener implements ChannelListener {

    final String tag;
    final VoidResultCallback callback;

    CapsPublishListener(EventChannel eventChannel, String tag, VoidResultCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public EventFilter getFilter() {
        // A new filter per call is fine, because matching depends only on this listener's tag.
        return new TagMatcher(this);
    }

    @Override
    public void onReply(EventMessage response) {
        // Only a 2xx status counts as success; any other reply status is reported as an error.
        if (response.getStatusCode() / 100 == 2) {
            callback.onSuccess(null);
        } else {
            callback.onError(new Exception("Failed to publish caps or setup subscriptions: " + response.getStatusCode()));
        }
    }

    @Override
    public void onRequest(EventMessage request, EventMessage response) {

    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void onEvent(EventMessage message) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }
}
