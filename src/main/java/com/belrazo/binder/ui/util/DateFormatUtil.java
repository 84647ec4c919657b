/*
 * Formats epoch-millisecond timestamps as locale-aware labels and tests them against the current
 * day. The formatDate and formatDateTime chains check cases in a fixed order: today, tomorrow,
 * yesterday, within the previous six days (when inLatestWeek is set), this year, and otherwise a
 * full date with year. The first match picks the string resource and DateUtils flags. Day tests
 * compare Calendar fields in the default time zone and only match within the same calendar year.
 * Hour format comes from AndroidUtils.getSystemHourFormat, and the context from
 * ApplicationDelegate.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date format utility Class.
 */
public class DateFormatUtil {
    /**
     * Only static methods
     */
    private DateFormatUtil() {

    }

    /**
     * Date only (no time), with the weekday form enabled for the previous six days.
     */
    public static String formatDate(long timeInMilliseconds) {
        return formatDate(timeInMilliseconds, false);
    }

    /**
     * Delegates with inLatestWeek true, so dates in the previous six days show the weekday.
     */
    public static String formatDateTime(long timeInMilliseconds) {
        return formatDateTime(timeInMilliseconds, true);
    }

    public static String formatDaysAgo(long curTime, long thenTime) {
        // Whole days are counted by truncating integer division: 50 hours gives 2 and so the
        // days-ago text, while 47 hours gives 1. A future thenTime gives a negative count and also
        // falls back to formatDateTime.
        int day = (int) ((curTime - thenTime) / 1000L / 60L / 60L / 24L);
        if (day < 2) {
            return formatDateTime(thenTime);
        }

        return String.format(
                ApplicationDelegate.getString(R.string.days_ago),
                Integer.valueOf(day));
    }

    /**
     * Shows only the clock time in the system 12/24-hour style, with no day label.
     */
    public static String formatOnlyTime(long timeInMilliseconds) {
        int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
						| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;

        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), timeInMilliseconds, flags);
    }

    /**
     * Abbreviated date with year and no time, whatever day it is.
     */
    public static String formatScheduleMeetDate(long timeInMilliseconds) {
        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
					timeInMilliseconds, DateUtils.FORMAT_SHOW_YEAR
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
    }

    public static String formatTime(long timeInMilliseconds) {
        // Today's timestamps get the bare time; any other day goes through formatDateTime with its
        // labels.
        if (DateUtils.isToday(timeInMilliseconds)) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
            | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), timeInMilliseconds, flags);
        }

        return formatDateTime(timeInMilliseconds);
    }

    /**
     * Returns a string describing a phone's local date/time
     *
     * @param context
     *            the context
     * @return Phone's current date/time
     */
    public static String getLocalDateTimeString(Context context) {
        // Seconds are appended after the locale's time format, which is why the pattern starts
        // with a colon.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(":ss");
        DateFormat dateFormat = android.text.format.DateFormat
                .getMediumDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat
                .getTimeFormat(context);

        Date date = new Date(System.currentTimeMillis());
        return dateFormat.format(date) + " " + timeFormat.format(date)
                + simpleDateFormat.format(date);
    }

    public static boolean isInWeekly(long timeInMilliseconds) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(System.currentTimeMillis()));
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timeInMilliseconds);
        if (c2.get(Calendar.YEAR) != c1.get(Calendar.YEAR)) {
            return false;
        }

        // The result is true only for t from -6 to -1: with today as day 100, day 94 is true and
        // day 93 is false. Today, future days and days in the previous year are false.
        int t = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
        if (t > -7 && t < 0) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether the specified time is the passed time
     *
     * @param when
     *            The time in milliseconds since the epoch.
     * @return True if the time specified is passed time.
     */
    public static boolean isPassed(long when) {
        // Compares only year, month and day of month, so any earlier calendar day counts as passed
        // but an earlier hour of today does not.
        Time time = new Time();
        time.set(when);

        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        time.set(System.currentTimeMillis());

        if (thenYear < time.year) {
            return true;
        }

        if ((thenYear == time.year) && (thenMonth < time.month)) {
            return true;
        }

        return (thenYear == time.year) && (thenMonth == time.month)
                && (thenMonthDay < time.monthDay);
    }

    public static boolean isSameDay(long timeInMilliseconds, long now) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(now);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timeInMilliseconds);

        // True only when both the year and the day of year match.
        int t = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
        if (c2.get(Calendar.YEAR) != c1.get(Calendar.YEAR)) {
            return false;
        }

        if (t == 0) {
            return true;
        }

        return false;
    }

    public static boolean isThisYear(long timeInMilliseconds) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(System.currentTimeMillis()));
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timeInMilliseconds);
        if (c2.get(Calendar.YEAR) != c1.get(Calendar.YEAR)) {
            return false;
        }

        return true;
    }

    public static boolean isTomorrow(long timeInMilliseconds) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(System.currentTimeMillis()));
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timeInMilliseconds);

        if (c2.get(Calendar.YEAR) != c1.get(Calendar.YEAR)) {
            return false;
        }

        // Because years must match, Dec 31 to Jan 1 is not treated as tomorrow.
        int t = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
        if (t == 1) {
            return true;
        }

        return false;
    }

    public static boolean isYesterday(long timeInMilliseconds) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(System.currentTimeMillis()));
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timeInMilliseconds);

        if (c2.get(Calendar.YEAR) != c1.get(Calendar.YEAR)) {
            return false;
        }

        // Likewise, Jan 1 does not see Dec 31 as yesterday.
        int t = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
        if (t == -1) {
            return true;
        }
        return false;
    }

    /**
     * Delegates with the weekday form enabled for the previous six days.
     */
    public static String formatDate(long timeInMilliseconds, boolean showTime) {
        return formatDate(timeInMilliseconds, showTime, true);
    }

    /**
     * Unlike formatDate, every branch includes the clock time; today, tomorrow and yesterday get
     * their text label in front of it.
     */
    public static String formatDateTime(long timeInMilliseconds, boolean inLatestWeek) {
        if (DateUtils.isToday(timeInMilliseconds)) {
            int todayFlags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
			| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            return ApplicationDelegate.getString(R.string.Today) + " "
					+ DateUtils.formatDateTime(ApplicationDelegate.getInstance()
							.getApplication(), timeInMilliseconds, todayFlags);
        }

        if (isTomorrow(timeInMilliseconds)) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
			| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            return ApplicationDelegate.getString(R.string.Tomorrow) + " "
					+ DateUtils.formatDateTime(ApplicationDelegate.getInstance()
							.getApplication(), timeInMilliseconds, flags);
        }

        if (isYesterday(timeInMilliseconds)) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
			| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE;
            return ApplicationDelegate.getString(R.string.Yesterday) + " "
					+ DateUtils.formatDateTime(ApplicationDelegate.getInstance()
							.getApplication(), timeInMilliseconds, flags);
        }

        // When inLatestWeek is false, recent dates skip the weekday form and fall through to the
        // this-year format.
        if (isInWeekly(timeInMilliseconds) && inLatestWeek) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
                    | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NUMERIC_DATE;
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance()
                    .getApplication(), timeInMilliseconds, flags);
        }

        if (isThisYear(timeInMilliseconds)) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
			| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance()
                    .getApplication(), timeInMilliseconds, flags);
        }

        // Older or future-year dates get a numeric date with year plus time.
        int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
		| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE;
        return DateUtils.formatDateTime(ApplicationDelegate.getInstance()
				.getApplication(), timeInMilliseconds, flags);
    }

    public static String formatDate(long timeInMilliseconds, boolean showTime, boolean inLatestWeek) {

        // For today, showTime yields just the clock time via formatTime; otherwise the "Today"
        // label. Tomorrow and yesterday never include a time.
        if (DateUtils.isToday(timeInMilliseconds)) {
            return showTime ? formatTime(timeInMilliseconds) : ApplicationDelegate
                    .getString(R.string.Today);
        }

        if (isTomorrow(timeInMilliseconds)) {
            return ApplicationDelegate.getString(R.string.Tomorrow);
        }

        if (isYesterday(timeInMilliseconds)) {
            return ApplicationDelegate.getString(R.string.Yesterday);
        }

        if (isInWeekly(timeInMilliseconds) && inLatestWeek) {
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
					timeInMilliseconds, DateUtils.FORMAT_SHOW_WEEKDAY);
        }

        if (isThisYear(timeInMilliseconds)) {
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
					timeInMilliseconds, DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
        }

        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
						timeInMilliseconds,
						DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

	public static Date formatDate(String dateString) {
		// Parses "yyyy-MM-dd HH:mm" in the default locale and time zone; unparseable input is
		// printed and null is returned.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = format.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
