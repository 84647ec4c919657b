/*
 * Recurrence choices for a conference; new conferences start as Never.
 */
package com.evrizo.engine.sdk.conference;

public enum Frequency {
    Never,
    Daily,
    Weekly,
    Biweekly,
    Monthly
}
