/*
 * A participant in the organizer role; adds no members of its own.
 */
package com.evrizo.engine.sdk.conference;

public interface Organizer extends Participant {
}
