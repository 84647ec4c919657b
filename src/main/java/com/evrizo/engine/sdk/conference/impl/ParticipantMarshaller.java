/*
 * Converts participant lists between the SDK's List<Participant> and the engine's Participants
 * container, one element at a time and in the same order. The private per-item helpers copy the
 * same six fields, and unmarshalled items are ParticipantImpl instances. The display name is not
 * copied, because ParticipantImpl derives it from those fields.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.Conference;
import com.evrizo.engine.Participants;
import com.evrizo.engine.sdk.conference.Participant;

import java.util.ArrayList;
import java.util.List;

public final class ParticipantMarshaller {
    /**
     * An empty list gives an empty Participants, and a null list throws when the loop starts.
     */
    public static Participants marshal(final List<Participant> participants) {
        Participants result = new Participants();

        for (Participant participant : participants) {
            result.add(marshal(participant));
        }

        return result;
    }

    public static List<Participant> unmarshal(final Participants participants) {
        List<Participant> result = new ArrayList<>();

        // Indexed loop over size() and get(i) on the engine container; the output keeps the input
        // order.
        for (int i = 0; i < participants.size(); i++) {
            result.add(unmarshal(participants.get(i)));
        }

        return result;
    }

    private static Conference.Participant marshal(final Participant participant) {
        Conference.Participant result = new Conference.Participant();

        result.setId(participant.getId());
        result.setBusinessPhone(participant.getBusinessPhone());
        result.setEmail(participant.getEmail());
        result.setFirstName(participant.getFirstName());
        result.setLastName(participant.getLastName());
        result.setMobilePhone(participant.getMobilePhone());

        return result;
    }

    private static Participant unmarshal(final Conference.Participant participant) {
        // Built as ParticipantImpl so each result gets its value equality and Parcel support.
        final Participant result = new ParticipantImpl();

        result.setId(participant.getId());
        result.setBusinessPhone(participant.getBusinessPhone());
        result.setEmail(participant.getEmail());
        result.setFirstName(participant.getFirstName());
        result.setLastName(participant.getLastName());
        result.setMobilePhone(participant.getMobilePhone());

        return result;
    }
}
