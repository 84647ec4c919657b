/*
 * Three diversion choices that ShortcutDTO derives from its apply flag and phone number; toString
 * returns the constant's name.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

public enum DiversionMode {
    DoNotChangeDiversion("DoNotChangeDiversion"),
    SetDiversion("SetDiversion"),
    ClearDiversion("ClearDiversion");


    private final String label;

    DiversionMode(String label) {
        this.label = label;
    }


    @Override
    public String toString() {
        return label;
    }
}
