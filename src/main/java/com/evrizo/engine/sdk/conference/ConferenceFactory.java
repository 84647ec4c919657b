/*
 * Creates blank conferences backed by ConferenceImpl, with empty strings and Never frequency.
 */
package com.evrizo.engine.sdk.conference;

import com.evrizo.engine.sdk.conference.impl.ConferenceImpl;

public class ConferenceFactory {
    public static Conference getNewConference() {
        return new ConferenceImpl();
    }
}
