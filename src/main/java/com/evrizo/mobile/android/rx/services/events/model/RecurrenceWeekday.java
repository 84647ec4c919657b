/*
 * Holds the two-letter day codes plus the groupings Day, Weekday and WeekendDay. Strings are
 * parsed leniently, with NONE as the fallback.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

public enum  RecurrenceWeekday {
    MO("MO"),TU("TU"),WE("WE"),TH("TH"),FR("FR"),SA("SA"),SU("SU"), Day("Day"),
        Weekday("Weekday"), WeekendDay("WeekendDay"),
        /**
         * NONE's label "None" differs from its constant name, so fromString("None") fails valueOf
         * and still lands on NONE through the fallback. Every other label matches its name
         * exactly.
         */
        NONE("None");



    private final String label;

    RecurrenceWeekday(String label) {
        this.label = label;
    }

    public static RecurrenceWeekday fromString(String value){
        RecurrenceWeekday result = NONE;
        if(!TextUtils.isEmpty(value)) {
            try {
                result = RecurrenceWeekday.valueOf(value);
            } catch (IllegalArgumentException e) {
            }
        }
        return result;
    }

    public String toString(){
        return label;
    }
}
