package com.evrizo.mobile.android.eventchannel;

/**
 * Subscriber of an event channel. The channel hands it the events, requests and replies that its
 * filter matches, and tells it when the channel connects and disconnects.
 */
public interface ChannelListener {

    EventFilter getFilter();

    /** A persistent listener is removed once it has matched a message. */
    boolean isPersistent();

    void onEvent(EventMessage message);

    /** A request from the server; the listener may fill in the response that will be sent. */
    void onRequest(EventMessage request, EventMessage response);

    void onReply(EventMessage response);

    void onConnected();

    void onDisconnected();
}
