/*
 * Maps reminder lead times in minutes to constants. A static table, filled once when the class
 * initialises, lets fromMinutes resolve an int by lookup.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import java.util.HashMap;
import java.util.Map;

public enum ReminderMinutes {
    NONE(0), FIVE(5), TEN(10), FIFTEEN(15), TWENTY(20), TWENTY_FIVE(25), THIRTY(30);

    private int minutes;

    ReminderMinutes(int minutes) {
        this.minutes = minutes;
    }

    // Returns null when no constant has the given minutes.
    public static ReminderMinutes fromMinutes(int minutes){
        return (ReminderMinutes) minutesByValue.get(minutes);
    }


    /**
     * Textual order puts this initialiser before the static block below, which relies on the map
     * already existing. The map is raw, hence the cast in fromMinutes; each minute value is a
     * distinct key.
     */
    private static Map minutesByValue = new HashMap<Integer,ReminderMinutes>();

    static {
        for (ReminderMinutes reminder : ReminderMinutes.values()) {
            minutesByValue.put(reminder.minutes, reminder);
        }
    }

}
