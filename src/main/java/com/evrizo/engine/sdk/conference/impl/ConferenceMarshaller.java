/*
 * Converts conferences in both directions between the SDK's types and the engine's types. marshal
 * turns SDK Dates into UTC strings of the form yyyy-MM-ddTHH:mm:ssZ and the web-meet flag into a
 * string. It also maps frequency and nested contacts to engine types. unmarshal reverses each step
 * and parses the strings back into Dates. The organizer and participants go through
 * OrganizerMarshaller and ParticipantMarshaller, and dial-in numbers are copied element by element
 * between engine DialInNumbers and Java lists.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.Conference;
import com.evrizo.engine.Conferences;
import com.evrizo.engine.DialInNumbers;
import com.evrizo.engine.sdk.conference.Frequency;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class ConferenceMarshaller {

    /**
     * Reads the digits as UTC and expects a literal Z with no fraction of a second. A string with
     * milliseconds fails at the dot, and a null input fails too; the catch swallows either failure
     * and the method returns null.
     */
    public static Date UtcStringToDate(String sourse)
    {
        // Returns null when the string cannot be parsed
        Date result = null;
        try
        {
            // A new formatter is built on each call because SimpleDateFormat keeps mutable state,
            // so no instance is shared between threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            result = dateFormat.parse(sourse);
        }
        catch(Exception e)
        {
        }
        return  result;

    }

    /**
     * Parses the string, then moves the resulting instant forward by the offset that timeZoneStr
     * has at that instant. Any failure returns null.
     */
    private static Date UtcStringToTimeZoneDate(String sourse, String timeZoneStr)
    {
        Date result = null;
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date utcDate = new Date(dateFormat.parse(sourse).getTime());
            // An unknown zone ID makes getTimeZone return GMT, whose offset is 0, so the time is
            // left unshifted.
            TimeZone timeZone = TimeZone.getTimeZone(timeZoneStr);
            // The offset is in milliseconds and includes daylight saving at that instant; a zone
            // at UTC+2 gives 7,200,000, added to the time.
            int offset = timeZone.getOffset(utcDate.getTime());
            result = new Date(utcDate.getTime()+ offset);
        }
        catch(Exception e)
        {
        }
        return  result;

    }

    /**
     * Formats in UTC with a literal Z, the inverse of UtcStringToDate. Returns an empty string, the
     * engine's unset time, if source is null.
     */
    private static String dateToUtcString(Date source)
    {
        if (source == null)
        {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat.format(source);

        return dateFormat.format(source);
    }
    /**
     * Transforms a sdk conference to an engine conference.
     * @param source the sdk conference
     * @return the engine conference
     */
    public static Conference marshal(final com.evrizo.engine.sdk.conference.Conference source) {
        // Builds a new engine conference; the SDK source is only read.
        final Conference result = new Conference();
        result.setId(source.getId());
        result.setName(source.getName());
        result.setEndTime(dateToUtcString(source.getEndTime()));
        result.setStartTime(dateToUtcString(source.getStartTime()));
        result.setTimezone(source.getTimezone());
        result.setPincode(source.getPincode());
        result.setMeetingNote(source.getMeetingNote());
        result.setReminderTimeout(source.getReminderTimeout());
        result.setSmsTimeout(source.getSMSTimeout());
        result.setBinderId(source.getBinderId());
        result.setMeetId(source.getMeetId());
        // String.valueOf gives "true" or "false", which unmarshal reads back with
        // Boolean.parseBoolean.
        result.setWebMeetAllowed(String.valueOf(source.getWebMeetAllowed()));
        // Maps by same-named constant; the default sends Never for any constant not listed.
        switch (source.getFrequency()) {
            case Biweekly:
                result.setFrequency(Conference.Frequency.Biweekly);
                break;
            case Daily:
                result.setFrequency(Conference.Frequency.Daily);
                break;
            case Monthly:
                result.setFrequency(Conference.Frequency.Monthly);
                break;
            case Never:
                result.setFrequency(Conference.Frequency.Never);
                break;
            case Weekly:
                result.setFrequency(Conference.Frequency.Weekly);
                break;
            default:
                result.setFrequency(Conference.Frequency.Never);
        }
        // The organizer is set only when present; otherwise the engine conference keeps its own
        // default.
        if (source.getOrganizer() != null) {
            result.setOrganizer(OrganizerMarshaller.marshal(source.getOrganizer()));
        }
        result.setParticipants(ParticipantMarshaller.marshal(source.getParticipants()));
        // Copies each number into a new DialInNumbers. getDialInNumbers on a ConferenceImpl
        // already returns a copy.
        DialInNumbers d = new DialInNumbers();
        for (String n :source.getDialInNumbers()) {
            d.add(n);
        }
        result.setDialInNumbers(d);
        return result;
    }

    /**
     * Converts each element with the single-conference unmarshal below and keeps the engine's
     * order; an empty collection gives an empty list.
     */
    public static List<com.evrizo.engine.sdk.conference.Conference> unmarshal(final Conferences sources) {
        final List<com.evrizo.engine.sdk.conference.Conference> result = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            result.add(unmarshal(sources.get(i)));
        }
        return result;
    }

    /**
     * Transforms an engine conference to a sdk conference.
     * @param source the engine conference
     * @return the sdk conference
     */
    public static com.evrizo.engine.sdk.conference.Conference unmarshal(final Conference source) {
        // Built as ConferenceImpl because setId, setPincode, setOrganizer, setParticipants and
        // setDialInNumbers are not on the Conference interface.
        final ConferenceImpl result = new ConferenceImpl();
        result.setId(source.getId());
        result.setName(source.getName());
        // Unparseable times become null, and a later marshal of this object passes them on as empty.
        result.setEndTime(UtcStringToDate(source.getEndTime()));
        result.setStartTime(UtcStringToDate(source.getStartTime()));
        result.setTimezone(source.getTimezone());
        result.setPincode(source.getPincode());
        result.setMeetingNote(source.getMeetingNote());
        result.setReminderTimeout(source.getReminderTimeout());
        result.setSMSTimeout(source.getSMSTimeout());
        result.setBinderId(source.getBinderId());
        result.setMeetId(source.getMeetId());
        // parseBoolean is true only for "true" in any letter case; null, an empty string or any
        // other text gives false.
        result.setWebMeetAllowed(Boolean.parseBoolean(source.getWebMeetAllowed()));
        // Mirrors the mapping in marshal, with Never as the fallback.
        switch (source.getFrequency()) {
            case Biweekly:
                result.setFrequency(Frequency.Biweekly);
                break;
            case Daily:
                result.setFrequency(Frequency.Daily);
                break;
            case Monthly:
                result.setFrequency(Frequency.Monthly);
                break;
            case Never:
                result.setFrequency(Frequency.Never);
                break;
            case Weekly:
                result.setFrequency(Frequency.Weekly);
                break;
            default:
                result.setFrequency(Frequency.Never);
        }
        // Unlike marshal there is no null check here, so how an absent organizer is handled rests
        // with OrganizerMarshaller.unmarshal.
        result.setOrganizer(OrganizerMarshaller.unmarshal(source.getOrganizer()));
        result.setParticipants(ParticipantMarshaller.unmarshal(source.getParticipants()));

        // Copies the engine collection into a plain ArrayList by index, so the SDK object holds no
        // engine collection.
        DialInNumbers d = source.getDialInNumbers();
        ArrayList<String> l = new ArrayList<>();
        for (int i = 0; i < d.size(); i++) {
            l.add(d.get(i));
        }
        result.setDialInNumbers(l);
        return result;
    }
}
