/*
 * Matches only messages whose transaction id equals the listener's tag, the reply to its request.
 */
package com.evrizo.mobile.android.eventchannel;

class TagMatcher implements EventFilter {
    final CapsPublishListener listener;

    TagMatcher(CapsPublishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean matches(EventMessage message) {
        return listener.tag.equals(message.getTransactionId());
    }
}
