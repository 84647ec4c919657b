package com.belrazo.isdk.core;

/**
 * The event recurrence interface to provide iCal recurrence
 * generator.
 *
 * <p>Native C++ Core calls back into the Java layer to resolve the date
 * recurrence with params, which is delegated to this parser to compute the
 * calendar events using iCalendar {@code rfc5545}.
 *
 * @see MxBinderSdkCore#setIcalParserImpl(IcalParser)
 * @see MxBinderSdkCoreWrapper#onGetRecurrenceEvents(String, long, String, long, long)
 */
public interface IcalParser {

    /**
     * Get recurrence event pending time series.
     *
     * @param tzID the time zone ID
     * @param rrule the recurrence rule for calendar event
     * @param dtStart the start time of this iCal
     * @param pendingRangStart the pending start time for query
     * @param pendingRangEnd the pending end time for query
     *
     * @return The event with occurrence time series. Return null if meet some error
     */
    public long[] parse(String tzID, String rrule,
                        long dtStart,
                        long pendingRangStart, long pendingRangEnd);
}
