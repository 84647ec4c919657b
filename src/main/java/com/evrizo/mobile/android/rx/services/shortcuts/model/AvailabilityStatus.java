/*
 * Two availability states whose labels equal their names. ShortcutDTO maps its boolean available
 * flag onto them.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

public enum AvailabilityStatus{
    Available ("Available"),
    DoNotDisturb ("DoNotDisturb");


    private final String label;

    AvailabilityStatus(String label) {
        this.label = label;
    }



    @Override
    public String toString() {
        return label;
    }
}
