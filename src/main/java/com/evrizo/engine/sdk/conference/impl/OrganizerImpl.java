package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.sdk.conference.Organizer;

/**
 * The participant who organizes a conference.
 */
public class OrganizerImpl extends ParticipantImpl implements Organizer {
}
