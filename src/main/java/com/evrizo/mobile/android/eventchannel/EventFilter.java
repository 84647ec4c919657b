package com.evrizo.mobile.android.eventchannel;

public interface EventFilter {
    /**
     * Shared filter that accepts only messages whose method is MESSAGE; a null method never
     * matches.
     */
    EventFilter messageFilter = new EventFilter() {
        @Override
        public boolean matches(EventMessage message) {
            return "MESSAGE".equals(message.getMethod());
        }
    };

    /**
     * Determine if the message matches the conditions of this filter. Only
     * matching messages will be provided to the listener.
     *
     * @param message the message to check.
     * @return true if this filter matches the event message.
     */
    boolean matches(EventMessage message);
}
