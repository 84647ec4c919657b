/*
 * Names how a recurrence ends and parses stored strings to a constant, returning NONE for null,
 * empty or unknown text.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

public enum RecurrenceRangeType {
    NONE("NONE"), END_DATE("END_DATE"), NUMBERED("NUMBERED");



    private final String label;

    RecurrenceRangeType(String label) {
        this.label = label;
    }

    public static RecurrenceRangeType fromString(String value){
        RecurrenceRangeType result = NONE;
        if(!TextUtils.isEmpty(value)) {
            try {
                result = RecurrenceRangeType.valueOf(value);
            } catch (IllegalArgumentException e) {
            }
        }
        return result;
    }

    /**
     * Every label equals its constant name, so toString output round-trips through fromString.
     */
    public String toString(){
        return label;
    }
}
