/*
 * Lists recurrence pattern kinds and converts stored strings to them. It falls back to NONE
 * whenever the text is null, empty or not an exact constant name.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

public enum RecurrencePatternType {
    NONE("NONE"), DAILY("DAILY"), WEEKLY("WEEKLY"), BIWEEKLY("BIWEEKLY"), MONTHLY("MONTHLY"),
    YEARLY("YEARLY"), MONTHLY_ABSOLUTE("MONTHLY_ABSOLUTE"), MONTHLY_RELATIVE("MONTHLY_RELATIVE"), YEARLY_ABSOLUTE("YEARLY_ABSOLUTE"),
    YEARLY_RELATIVE("YEARLY_RELATIVE");


    private final String label;

    RecurrencePatternType(String label) {
        this.label = label;
    }

    /**
     * Catching the IllegalArgumentException from valueOf turns an unknown or differently cased
     * value, such as "Monthly", into NONE rather than an error.
     */
    public static RecurrencePatternType fromString(String value){
        RecurrencePatternType result = NONE;
        if(!TextUtils.isEmpty(value)) {
            try {
                result = RecurrencePatternType.valueOf(value);
            } catch (IllegalArgumentException e) {
            }
        }
        return result;
    }

    public String toString(){
        return label;
    }
}
