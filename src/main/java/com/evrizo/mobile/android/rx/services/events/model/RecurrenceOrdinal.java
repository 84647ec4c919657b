/*
 * Enumerates the ordinal positions used by relative recurrences. Stored strings are parsed
 * leniently: null, empty or unrecognised text maps to NONE instead of throwing.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

public enum RecurrenceOrdinal {
    NONE("NONE"), FIRST("FIRST"), SECOND("SECOND"), THIRD("THIRD"), FOURTH("FOURTH"), LAST("LAST");



    private final String label;

    RecurrenceOrdinal(String label) {
        this.label = label;
    }

    /**
     * valueOf matches constant names exactly and is case-sensitive, so "first" falls back to NONE
     * just like an unknown word.
     */
    public static RecurrenceOrdinal fromString(String value){
        RecurrenceOrdinal result = NONE;
        if(!TextUtils.isEmpty(value)) {
            try {
                result = RecurrenceOrdinal.valueOf(value);
            } catch (IllegalArgumentException e) {
            }
        }
        return result;
    }

    public String toString(){
        return label;
    }
}
