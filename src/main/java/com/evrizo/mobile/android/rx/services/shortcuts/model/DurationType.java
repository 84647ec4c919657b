/*
 * Duration kinds whose labels are upper-case, underscored strings that differ from the constant
 * names. ShortcutDTO stores and compares these labels, not the names.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

public enum DurationType {
    NoEndTime("NO_END_TIME"),
    UntilNextWorkingDay("UNTIL_NEXT_WORKING_DAY"),
    Minutes("MINUTES");


    private final String label;

        DurationType(String label) {
        this.label = label;
    }


    @Override
    public String toString() {
        return label;
    }
}
