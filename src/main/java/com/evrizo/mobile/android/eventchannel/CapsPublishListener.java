package com.evrizo.mobile.android.eventchannel;

import com.evrizo.mobile.android.VoidResultCallback;

/**
 * Waits for the reply to a caps or subscribe request and reports success once; being persistent,
 * it is removed after the first match.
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
        // Any matching reply counts as success, whatever its status.
        callback.onSuccess(null);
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
