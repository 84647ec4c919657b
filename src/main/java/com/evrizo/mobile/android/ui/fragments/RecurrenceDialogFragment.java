package com.evrizo.mobile.android.ui.fragments;

import androidx.fragment.app.DialogFragment;

/**
 * The recurrence picker of an event. Nothing in the app opens the picker itself; its choices are
 * here, in the order of the option arrays (recurrence_month_picker, recurrence_week_day_picker,
 * recurrence_week_number_picker_for_monthly and _for_yearly), and RecurrenceOptionsViewModel
 * converts them to the events API's values. The frequencies are presence.Recurrence.Frequency2.
 */
public class RecurrenceDialogFragment extends DialogFragment {

    /** In calendar order, so that the ordinal is the Calendar.MONTH value. */
    public enum MonthOfYear {
        JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER
    }

    /** Any day first, then the seven days in the order of the recurrence weekdays MO..SU. */
    public enum WeekdayChoice {
        DAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
    }

    /** Which week of the month a monthly event falls in. */
    public enum OrdinalDay {
        FIRST, SECOND, THIRD, FOURTH, LAST
    }

    /** Which week of the month a yearly event falls in. */
    public enum OrdinalPosition {
        FIRST, SECOND, THIRD, FOURTH, LAST
    }
}
