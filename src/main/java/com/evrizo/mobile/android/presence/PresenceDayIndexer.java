/*
 * Turns presence events into a per-day index for one month. buildIndex resets the shared map,
 * parses the start and end of each event, or of each listed recurrence instance, into calendars,
 * and passes them to addDayEntries. addDayEntries clips the range to the requested month, builds
 * one DayEntry per day with a label, all-day and multi-day flags and formatted times, and appends
 * it to that day's list. formatDayLabel needs the context that buildIndex stores, so buildIndex
 * must run before any entry is built. The map is keyed by day of month in ascending order.
 */
package com.evrizo.mobile.android.presence;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evrizo.mobile.android.EvrizoUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class PresenceDayIndexer {

	/**
	 * Created on the first getInstance call, so every caller shares one map.
	 */
	private static PresenceDayIndexer instance;

	private Context context = null;
	/**
	 * The TreeMap keeps day numbers sorted. buildIndex returns this same object and clears it on
	 * its next call, so a caller holding an earlier result sees it emptied and refilled.
	 */
	private Map<Integer, ArrayList<DayEntry>> entriesByDay = new TreeMap<Integer, ArrayList<DayEntry>>();

	/**
	 * Builds a year-month-day key with a two-digit month and day. Calendar months are 0-based,
	 * hence the +1, so month index 2 and day 5 give ...-03-05.
	 */
	private String formatDateKey(Date date) {
		String result = "";
		Calendar cal = Calendar.getInstance();

		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = 1 + cal.get(Calendar.MONTH);

		result = year + "-";
		result += (month < 10 ? "0" + month : month) + "-";
		result += (day < 10 ? "0" + day : day);
		return result;
	}

	/**
	 * Joins the weekday name, the two-digit day and the month name from the default locale's
	 * symbols, then upper-cases the result with the context's locale, e.g. MONDAY 05 FEBRUARY in
	 * English. month is 0-based like Calendar.MONTH, and getWeekdays is indexed by
	 * Calendar.DAY_OF_WEEK, where Sunday is 1.
	 */
	private String formatDayLabel(Calendar cal, int day, int month) {
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		String monthString = DateFormatSymbols.getInstance().getMonths()[month];
		String dayString = DateFormatSymbols.getInstance().getWeekdays()[weekday];
		String truncDayString = dayString;
		String truncMonthString = monthString;
		return (truncDayString + " " + (day < 10 ? "0" + day : day) + " " + truncMonthString)
				.toUpperCase(context.getResources().getConfiguration().locale);
	}

	public static PresenceDayIndexer getInstance() {
		if (instance == null)
			instance = new PresenceDayIndexer();
		return instance;
	}

	/**
	 * Clearing the calendar and then setting the year and month leaves it on day 1 of that month,
	 * whose actual maximum is the month length; month 1 of a leap year gives 29.
	 */
	private int getMonthLength(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Changes fromCal in place: for each day it moves fromCal to that day of currentMonth and
	 * keeps its time of day. Months are compared without their years.
	 */
	private void addDayEntries(Calendar fromCal, Calendar toCal, PresenceEvent presence, int currentMonth) {
		int fromMonth = fromCal.get(Calendar.MONTH);
		int toMonth = toCal.get(Calendar.MONTH);

		int fromDay = fromCal.get(Calendar.DAY_OF_MONTH);
		int toDay = toCal.get(Calendar.DAY_OF_MONTH);

		// Example for an event from the 30th of month 0 to the 2nd of month 1: currentMonth 0
		// gives days 30 and 31 with firstMonthDay set, and currentMonth 1 gives days 1 and 2 with
		// lastMonthDay set.
		boolean firstMonthDay = false;
		boolean lastMonthDay = false;

		int startDay;
		int endDay;

		/* single/multiple days range case checks */
		if (fromMonth != toMonth) {
			if (fromMonth == currentMonth || toMonth == currentMonth) {
				if (fromMonth == currentMonth) {
					firstMonthDay = true;
					startDay = fromDay;
					endDay = getMonthLength(toCal.get(Calendar.YEAR), currentMonth);
				} else if (toMonth == currentMonth) {
					lastMonthDay = true;
					startDay = 1; // start from first day of current month
					endDay = toDay;
				} else {
					startDay = fromDay;
					endDay = toDay;
				}
			} /*
			 * This will be reached only by presence events that span over
			 * current month
			 */
			else {
				firstMonthDay = true;
				lastMonthDay = true;
				startDay = 1;
				endDay = getMonthLength(toCal.get(Calendar.YEAR), currentMonth);
			}
		} else {

			// A range inside one month uses its own days as given, and the loop below then sets
			// the month to currentMonth.
			startDay = fromDay;
			endDay = toDay;
		}

		for (int day = startDay; day <= endDay; day++) {
			ArrayList<DayEntry> entries = null;
			if (!entriesByDay.containsKey(day))
				entries = new ArrayList<PresenceDayIndexer.DayEntry>();
			else
				entries = entriesByDay.get(day);

			DayEntry entry = new DayEntry();
			// When only the end lies in currentMonth, the start may fall in an earlier year, as
			// with a range from December into January, so the year is taken from the end first.
			if (lastMonthDay && !firstMonthDay)
				fromCal.set(Calendar.YEAR, toCal.get(Calendar.YEAR));
			fromCal.set(Calendar.DATE, day);
			fromCal.set(Calendar.MONTH, currentMonth);
			entry.dayLabel = formatDayLabel(fromCal, day, currentMonth);
			// today compares this day, at the start's time of day, with the device clock.
			entry.today = DateUtils.isToday(fromCal.getTimeInMillis());
			entry.activityId = presence.getActivityId();
			entry.role = presence.getRole();
			entry.note = presence.getNote();
			entry.name = presence.getName();
			entry.presenceId = presence.getPresenceId();
			entry.date = EvrizoUtils.formatIso(fromCal.getTime());

			/* date checks */
			long period = toCal.getTimeInMillis() - fromCal.getTimeInMillis();
			// period is measured from this day's moved start, so it shrinks across a multi-day
			// event. For an event from day 5 00:00 to day 7 00:00, day 5 gives 48 h, which sets
			// multiDay and firstDay. Day 6 gives exactly 24 h from midnight, which sets allDay,
			// and day 7 gives 0 at midnight, so it gets no entry.
			int beginHour = fromCal.get(Calendar.HOUR_OF_DAY);
			int beginMinute = fromCal.get(Calendar.MINUTE);
			int endHour = toCal.get(Calendar.HOUR_OF_DAY);
			int endMinute = toCal.get(Calendar.MINUTE);
			boolean selfChecked = false;

			// A zero period with both times at midnight means the end falls at the start of this
			// day, so no entry is added for it.
			if (period == 0L && beginHour == 0 && beginMinute == 0 && endHour == 0 && endMinute == 0) {
				selfChecked = false;
			} else {
				selfChecked = true;
				// Exactly 24 hours (86,400,000 ms) starting at 00:00 marks the day as all-day, and
				// this branch sets no multi-day flags.
				if (period == TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS) && beginHour == 0 && beginMinute == 0) {
					entry.allDay = true;
				}

				else if (!(startDay == endDay && !lastMonthDay && !firstMonthDay)) {
					// Every range except a single day within one month counts as multi-day.
					// firstDay and lastDay are set only on range ends that lie in currentMonth,
					// and neither is set when the event covers the whole month.
					entry.multiDay = true;
					if (lastMonthDay && firstMonthDay) {// no checks under this
														// condition
					} else if (lastMonthDay) {
						if (day == endDay)
							entry.lastDay = true;
					} else if (firstMonthDay) {
						if (day == startDay)
							entry.firstDay = true;
					} else if (day == startDay)
						entry.firstDay = true;
					else if (day == endDay)
						entry.lastDay = true;

					// endDate is the year-month-day key of the end, the same for every day of the
					// range.
					entry.endDate = formatDateKey(toCal.getTime());
				}
			}

			if (selfChecked) {
				// Times come from the moved start and the real end.
				entry.startTime = EvrizoUtils.formatTime(fromCal.getTime(), context);
				entry.endTime = EvrizoUtils.formatTime(toCal.getTime(), context);

				if (!TextUtils.isEmpty(entry.activityId))
					entry.hasContact = true;
				if (presence.getRecurrence() != null)
					entry.recurring = true;
				// getSource must not be null here, or this throws. Any value other than
				// "INTERNAL" (ignoring case) marks the entry external.
				if (presence.getSource().toUpperCase(Locale.getDefault()).equals("INTERNAL") == false)
					entry.external = true;
				int highestPriority = presence.getPriority();

				// Only entries that passed the checks are stored; putting the list back registers
				// a newly created list.
				entries.add(entry);
				entriesByDay.put(day, entries);
			}
		}
	}

	/**
	 * Resets the context and the map, then indexes all events for one 0-based month. A listed
	 * instance marked deleted, or a deleted event, is skipped.
	 */
	public Map<Integer, ArrayList<DayEntry>> buildIndex(ArrayList<PresenceEvent> events, Context context, int month) {
		// Stored for formatDayLabel and formatTime, and kept until the next build.
		this.context = context;
		this.entriesByDay.clear();

		for (PresenceEvent presence : events) {
			// Fresh calendars are made for each event. addDayEntries moves fromCal, but each
			// instance resets both calendars from its own strings.
			Calendar fromCal = Calendar.getInstance();
			Calendar toCal = Calendar.getInstance();
			ArrayList<RecurrenceInstance> instances = presence.getRecurrenceInstances();

			// A non-null list, even an empty one, takes this path, so the event's own start and
			// end are then not used.
			if (instances != null) {
				for (RecurrenceInstance recurrence : instances) {
					if (recurrence.isDeleted() || presence.isDeleted())
						continue;
					fromCal.setTime(EvrizoUtils.parseIsoDate(recurrence.getStart()));
					toCal.setTime(EvrizoUtils.parseIsoDate(recurrence.getEnd()));
					addDayEntries(fromCal, toCal, presence, month);
				}
			}

			else {
				if (presence.getRecurrence() == null && !presence.isDeleted()) {
					// Recurring events without instances are left out.
					fromCal.setTime(EvrizoUtils.parseIsoDate(presence.getStart()));
					toCal.setTime(EvrizoUtils.parseIsoDate(presence.getEnd()));
					addDayEntries(fromCal, toCal, presence, month);
				}
			}
		}

		return entriesByDay;
	}

	private PresenceDayIndexer() {
	}

	/**
	 * Inner non-static class, so each instance is tied to an indexer. Its public fields are filled
	 * directly by addDayEntries.
	 */
	public class DayEntry {
		public boolean multiDay = false;
		public boolean lastDay = false;
		public boolean firstDay = false;
		public boolean allDay = false;
		public boolean hasContact = false;
		public boolean recurring = false;
		public boolean external = false;
		public boolean today = false;

		public String presenceId, name, activityId;
		public String role, note, startTime, endTime, date, endDate, dayLabel, extra;
	}
}
