/*
 * Turns a millisecond duration into localized hour and minute text using string resources, and
 * splits a duration into whole hours and leftover minutes. Leftover milliseconds always round the
 * minutes up to the next whole minute. format and getMinute repeat the same hour-then-minute
 * arithmetic, and formatAsMinutes builds on getMinute, so a change to the rounding belongs in both
 * places.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.sdk.R;

public class DurationUtils {

    /** Number of milliseconds in a standard second. */
    public static final long ONE_SECOND = 1000;

    /** Number of seconds in a standard minute. */
    public static final long SECONDS = 60;

    /** Number of milliseconds in a standard minute, {@value} */
    public static final long ONE_MINUTE = ONE_SECOND * SECONDS;

    /** Number of minutes in a standard hour, {@value} */
    public static final long MINUTES = 60;

    /** Number of hours in a standard day, {@value} */
    public static final long HOURS = 24;

    /** Number of milliseconds in a standard hour, {@value} */
    public static final long ONE_HOUR = ONE_MINUTE * MINUTES;

    /** Number of milliseconds in a standard day, {@value} */
    public static final long ONE_DAY = ONE_HOUR * HOURS;

    private DurationUtils() {
    }

    /**
     * Hour text comes first, then one space, then minute text. For 3,690,000 ms, 1 hour is taken
     * off through _hr and 90,000 ms remain. That is not a multiple of 60,000, so the minutes round
     * up from 1 to 2 and _mins is appended.
     */
    public static String format(Context context, long duration) {
        StringBuffer buffer = new StringBuffer();
        long hours = 0;
        long minutes = 0;
        // Durations below 60,000 ms, including zero and negative values, return the _min text with
        // 1.
        if (duration < ONE_MINUTE) {
            return buffer.append(context.getString(R.string._min, 1)).toString();
        }
        if (duration >= ONE_SECOND) {
            hours = duration / ONE_HOUR;
            if (hours > 0) {
                duration -= hours * ONE_HOUR;
                if (hours > 1) {
                    buffer.append(context.getString(R.string._hrs, hours));
                } else {
                    buffer.append(context.getString(R.string._hr, hours));
                }
                buffer.append(' ');
            }
            if (duration % ONE_MINUTE == 0) {
                minutes = duration / ONE_MINUTE;
            } else {
                minutes = duration / ONE_MINUTE + 1;
            }
            // A whole-hour duration leaves zero minutes, so no minute text is appended.
            if (minutes > 0) {
                if (minutes > 1) {
                    buffer.append(context.getString(R.string._mins, minutes));
                } else {
                    buffer.append(context.getString(R.string._min, minutes));
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Counts whole hours by truncating division, so 7,199,999 ms gives 1. Durations under one
     * second give 0.
     */
    public static int getHour(long duration) {
        int hour = 0;
        if (duration >= ONE_SECOND) {
            hour = (int) (duration / ONE_HOUR);
        }
        return hour;
    }

    /**
     * Returns the minutes left after whole hours are removed, rounded up like format. 3,690,000 ms
     * gives 2, and exactly 7,200,000 ms gives 0.
     */
    public static int getMinute(long duration) {
        int minute = 0;
        long hours = 0;
        if (duration >= ONE_SECOND) {
            hours = duration / ONE_HOUR;
            if (hours > 0) {
                duration -= hours * ONE_HOUR;
            }
            if (duration % ONE_MINUTE == 0) {
                minute = (int) (duration / ONE_MINUTE);
            } else {
                minute = (int) (duration / ONE_MINUTE + 1);
            }
        }
        return minute;
    }

    /**
     * Shows only the leftover minutes from getMinute, so whole hours are not counted. A result of
     * 0 or 1 falls back to the _min text with 1.
     */
    public static String formatAsMinutes(Context context, long duration) {
        StringBuffer buffer = new StringBuffer();
        int minute = getMinute(duration);
        if (minute > 1) {
            buffer.append(context.getString(R.string._mins, minute));
        } else {
            buffer.append(context.getString(R.string._min, 1));
        }
        return buffer.toString();
    }
}
