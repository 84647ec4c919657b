package com.evrizo.mobile.android;

/**
 * Data binding property ids of the app's observables: 0 stands for every property; the others are
 * the ids the bindings and the call screen compare with.
 */
public class BR {
    public static final int _all = 0;

    public static final int closeRequested = 2;

    public static final int transferComplete = 5;

    public static final int dialpadVisible = 13;

    public static final int lastDialedDigit = 18;

    public static final int mute = 22;
}
