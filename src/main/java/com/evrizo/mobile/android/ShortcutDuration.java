package com.evrizo.mobile.android;

import android.content.Context;

/**
 * The durations a presence shortcut can set its activity for, in the order the shortcut editor
 * lists them: no end time first, then until the next working day, then fixed lengths.
 */
public enum ShortcutDuration {
    SHORTCUT_NO_END_TIME(0),
    SHORTCUT_NEXT_WORKING_DAY(0),
    SHORTCUT_15_MIN(15),
    SHORTCUT_30_MIN(30),
    SHORTCUT_45_MIN(45),
    SHORTCUT_1_HRS(60),
    SHORTCUT_90_MIN(90),
    SHORTCUT_2_HRS(120),
    SHORTCUT_4_HRS(240),
    SHORTCUT_8_HRS(480),
    SHORTCUT_24_HRS(1440);

    private final int minutes;

    ShortcutDuration(int minutes) {
        this.minutes = minutes;
    }

    /** The fixed length of that many minutes, or null when no entry lasts that long. */
    public static ShortcutDuration fromMinutes(int minutes) {
        for (ShortcutDuration duration : values()) {
            if (duration.minutes > 0 && duration.minutes == minutes) {
                return duration;
            }
        }
        return null;
    }

    public String getDisplayName(Context context) {
        if (this == SHORTCUT_NO_END_TIME) {
            return context.getString(R.string.shortcut_no_end_time);
        } else if (this == SHORTCUT_NEXT_WORKING_DAY) {
            return context.getString(R.string.shortcut_next_working_day);
        } else if (minutes < 60 || minutes % 60 != 0) {
            return context.getString(R.string.shortcut_minutes, minutes);
        }
        return context.getString(R.string.shortcut_hours, minutes / 60);
    }
}
