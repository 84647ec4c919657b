/*
 * Copies organizer data field by field between the SDK's Organizer and the engine's
 * Conference.Organizer, in both directions. The same six fields move each way, and unmarshal
 * builds an OrganizerImpl.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.Conference;
import com.evrizo.engine.sdk.conference.Organizer;

public final class OrganizerMarshaller {
    /**
     * A null organizer fails at the first getter call. Values are copied exactly as returned, with
     * no trimming or defaulting.
     */
    public static Conference.Organizer marshal(final Organizer organizer) {
        Conference.Organizer result = new Conference.Organizer();

        result.setId(organizer.getId());
        result.setBusinessPhone(organizer.getBusinessPhone());
        result.setEmail(organizer.getEmail());
        result.setFirstName(organizer.getFirstName());
        result.setLastName(organizer.getLastName());
        result.setMobilePhone(organizer.getMobilePhone());

        return result;
    }

    public static Organizer unmarshal(final Conference.Organizer organizer) {
        final OrganizerImpl result = new OrganizerImpl();

        result.setId(organizer.getId());
        result.setBusinessPhone(organizer.getBusinessPhone());
        result.setEmail(organizer.getEmail());
        result.setFirstName(organizer.getFirstName());
        result.setLastName(organizer.getLastName());
        result.setMobilePhone(organizer.getMobilePhone());

        return result;
    }
}
