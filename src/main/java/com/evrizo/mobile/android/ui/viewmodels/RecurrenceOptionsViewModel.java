/*
 * Supplies the recurrence dialog with its picker labels from resource arrays and converts between
 * the dialog's choice enums and the recurrence model's ordinal and weekday values. It also does
 * the calendar arithmetic the dialog needs: days in a month, dates offset by a frequency, end-date
 * parsing. It also provides the interval limits and defaults. Every method is stateless, reading
 * only its arguments, the current time and the application's resources, so calls can come in any
 * order.
 */
package com.evrizo.mobile.android.ui.viewmodels;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import androidx.lifecycle.AndroidViewModel;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceOrdinal;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceWeekday;
import com.evrizo.mobile.android.ui.NumberRangeInputFilter;
import com.evrizo.mobile.android.ui.fragments.RecurrenceDialogFragment;
import com.evrizo.mobile.android.presence.Recurrence.Frequency2;
import com.evrizo.mobile.android.ui.fragments.RecurrenceDialogFragment.MonthOfYear;
import com.evrizo.mobile.android.ui.fragments.RecurrenceDialogFragment.OrdinalDay;
import com.evrizo.mobile.android.ui.fragments.RecurrenceDialogFragment.OrdinalPosition;
import com.evrizo.mobile.android.ui.fragments.RecurrenceDialogFragment.WeekdayChoice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RecurrenceOptionsViewModel extends AndroidViewModel {

    /**
     * Constructs new instance
     */
    public RecurrenceOptionsViewModel(Application application) {
        super(application);
    }

    public List<String> getYearlyWeekNumbers() {
        // Copies each entry of the resource array into a new list, so the result stays usable
        // after the TypedArray is recycled.
        TypedArray weeks = getApplication().getResources().obtainTypedArray(R.array.recurrence_week_number_picker_for_yearly);
        List<String> strings = new ArrayList<>(weeks.length());
        for (int i = 0; i < weeks.length(); i++) {
            strings.add(weeks.getString(i));
        }
        // The TypedArray must be recycled once it has been read, and it must not be read again
        // after that.
        weeks.recycle();
        return strings;
    }

    public RecurrenceOrdinal toMonthlyOrdinal(OrdinalDay ordinalWeek) {
        RecurrenceOrdinal ordinal = RecurrenceOrdinal.NONE;
        // Each named position maps to the model ordinal of the same name. Any other value leaves
        // the preset NONE, and a null argument throws, as a switch on a null enum does.
        switch (ordinalWeek) {

            case FIRST:
                ordinal = RecurrenceOrdinal.FIRST;
                break;
            case SECOND:
                ordinal = RecurrenceOrdinal.SECOND;
                break;
            case THIRD:
                ordinal = RecurrenceOrdinal.THIRD;
                break;
            case FOURTH:
                ordinal = RecurrenceOrdinal.FOURTH;
                break;
            case LAST:
                ordinal = RecurrenceOrdinal.LAST;
                break;
        }
        return ordinal;
    }

    public RecurrenceOrdinal toYearlyOrdinal(OrdinalPosition selectedOrdinalPosition) {
        RecurrenceOrdinal ordinal = RecurrenceOrdinal.NONE;
        // Same mapping as the monthly version, but it takes the yearly position enum.
        switch (selectedOrdinalPosition) {

            case FIRST:
                ordinal = RecurrenceOrdinal.FIRST;
                break;
            case SECOND:
                ordinal = RecurrenceOrdinal.SECOND;
                break;
            case THIRD:
                ordinal = RecurrenceOrdinal.THIRD;
                break;
            case FOURTH:
                ordinal = RecurrenceOrdinal.FOURTH;
                break;
            case LAST:
                ordinal = RecurrenceOrdinal.LAST;
                break;
        }
        return ordinal;
    }

    public List<String> getWeekDayOptions() {
        TypedArray weeks = getApplication().getResources().obtainTypedArray(R.array.recurrence_week_day_picker);
        List<String> strings = new ArrayList<>(weeks.length());
        for (int i = 0; i < weeks.length(); i++) {
            strings.add(weeks.getString(i));
        }
        weeks.recycle();
        return strings;
    }

    public List<String> getYearlyOptions() {
        TypedArray weeks = getApplication().getResources().obtainTypedArray(R.array.recurrence_yearly_options_picker);
        List<String> strings = new ArrayList<>(weeks.length());
        for (int i = 0; i < weeks.length(); i++) {
            strings.add(weeks.getString(i));
        }
        weeks.recycle();
        return strings;
    }

    public int parseIntOrZero(String integerValue) {
        try {
            // Any text that is not a valid int falls back to 0, including null, blank input and
            // values too large for an int, such as "3000000000".
            return Integer.parseInt(integerValue);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public int dpToPx(int dp) {
        // Uses the system display metrics and truncates toward zero. At density 2.0, 16 dp gives
        // 32 px; at 1.5, 15 dp gives 22 px.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    public String getDayForMonth(MonthOfYear monthOfYear) {
        // Starts from today and changes only the month, then returns the day-of-month field read
        // back from that calendar.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.MONTH, monthOfYear.ordinal());
        return String.valueOf(calendar.get(Calendar.DATE));
    }

    public RecurrenceDialogFragment.WeekdayChoice toRecurrenceDay(String weekDay) {

        WeekdayChoice weekdayChoice = WeekdayChoice.DAY;
        RecurrenceWeekday recurrenceWeekday = RecurrenceWeekday.fromString(weekDay);
        // DAY is the preset result, so a weekday value that no case names also yields DAY.
        switch (recurrenceWeekday) {
            case MO:
            case TU:
            case WE:
            case TH:
            case FR:
            case SA:
            case SU:
                // Weekday choices are offset by one from the recurrence weekdays
                weekdayChoice = WeekdayChoice.values()[recurrenceWeekday.ordinal() + 1];
                break;
            case Day:
                weekdayChoice = WeekdayChoice.DAY;
                break;
        }

        return weekdayChoice;
    }

    public List<String> toWeekdayCodes(WeekdayChoice selectedDay) {
        List<String> weekDays = new ArrayList<>();
        // Returns a one-element list holding the model weekday's name. A choice that no case names
        // gives an empty list.
        switch (selectedDay) {
            case MONDAY:
                weekDays.add(RecurrenceWeekday.MO.name());
                break;
            case TUESDAY:
                weekDays.add(RecurrenceWeekday.TU.name());
                break;
            case WEDNESDAY:
                weekDays.add(RecurrenceWeekday.WE.name());
                break;
            case THURSDAY:
                weekDays.add(RecurrenceWeekday.TH.name());
                break;
            case FRIDAY:
                weekDays.add(RecurrenceWeekday.FR.name());
                break;
            case SATURDAY:
                weekDays.add(RecurrenceWeekday.SA.name());
                break;
            case SUNDAY:
                weekDays.add(RecurrenceWeekday.SU.name());
                break;
            case DAY:
                weekDays.add(RecurrenceWeekday.Day.name());
                break;
        }
        return weekDays;
    }

    public String orDefaultInterval(String inputText) {
        // Null or whitespace-only input becomes "1". Any other input comes back as given, without
        // trimming, so " 3 " stays " 3 ".
        if (inputText == null || TextUtils.equals(inputText.trim(), "")) {
            return "1";
        }
        return inputText;
    }

    public String formatDate(Date selectedDate) {
        return DateFormat.getMediumDateFormat(getApplication()).format(selectedDate);
    }

    /**
     * The year comes from selectedDate, or from today if it is null, so February gives 29 in leap
     * years. The day of month is set to 1 before the month is changed, so the month never rolls
     * over.
     */
    public int getMaxDayOfMonth(RecurrenceDialogFragment.MonthOfYear selectedMonth, Date selectedDate) {
        GregorianCalendar calendar = new GregorianCalendar();
        if (selectedDate != null) {
            calendar.setTime(selectedDate);
        }
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, selectedMonth.ordinal());
        return calendar.getActualMaximum(Calendar.DATE);
    }

    public InputFilter[] createLengthFilter(Frequency2 frequency) {
        // The filter allows numbers from 1 up to the frequency's maximum, for example 99 for a
        // monthly interval.
        int maxLength = maxForFrequency(frequency);
        return new InputFilter[]{new NumberRangeInputFilter(1, maxLength)};
    }

    public int maxForFrequency(Frequency2 frequency) {
        int maxLength;
        // Monthly and yearly cap at 99; every other frequency, including daily and weekly, caps at
        // 999.
        switch (frequency) {

            case MONTHLY:
            case YEARLY:
                maxLength = 99;
                break;
            default:
                maxLength = 999;
        }
        return maxLength;
    }

    public int maxInterval(Frequency2 frequency) {
        // Only daily allows 999 here, so weekly gets 999 from maxForFrequency but 99 from this
        // method.
        return frequency == Frequency2.DAILY ? 999 : 99;
    }

    public List<String> getMonthOptions() {
        TypedArray weeks = getApplication().getResources().obtainTypedArray(R.array.recurrence_month_picker);
        List<String> strings = new ArrayList<>(weeks.length());
        for (int i = 0; i < weeks.length(); i++) {
            strings.add(weeks.getString(i));
        }
        weeks.recycle();
        return strings;
    }

    public CharSequence getOccurrenceText(int interval) {
        return getApplication().getResources().getQuantityText(R.plurals.occurrence, interval);
    }

    public List<String> getPeriodNames(int interval) {
        // Each array entry is a plural resource id, resolved for the given count. An interval of 1
        // gives the singular period names, and 2 gives the plural ones.
        TypedArray resArray = getApplication().getResources().obtainTypedArray(R.array.recurrence_periods);
        List<String> values = new ArrayList<>(resArray.length());
        for (int i = 0; i < resArray.length(); i++) {
            int pluralRes = resArray.getResourceId(i, 0);
            values.add(getApplication().getResources().getQuantityString(pluralRes, interval));
        }
        resArray.recycle();
        return values;
    }

    public Calendar offsetCalendar(int offsetValue, Frequency2 selectedFrequency) {
        // Offsets from the current moment by offsetValue units of the frequency; a negative value
        // moves backwards. A frequency not named in the cases returns now unchanged.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        switch (selectedFrequency) {

            case MONTHLY:
                cal.add(Calendar.MONTH, offsetValue);
                break;
            case YEARLY:
                cal.add(Calendar.YEAR, offsetValue);
                break;
            case DAILY:
                cal.add(Calendar.DAY_OF_YEAR, offsetValue);
                break;
            case WEEKLY:
                cal.add(Calendar.WEEK_OF_YEAR, offsetValue);
                break;
        }
        return cal;
    }

    public Date parseEndDate(String trim, String timeZone) {
        // The date is always parsed as ISO first. With a non-empty time zone, that result is
        // replaced by the UTC string converted into that zone.
        Date parsedDate = EvrizoUtils.parseIsoDate(trim);
        if (!TextUtils.isEmpty(timeZone)) {
            parsedDate = EvrizoUtils.parseUtcToZone(trim, timeZone).getTime();
        }
        return parsedDate;
    }

    public int getMinInterval() {
        return 1;
    }

    public String getTodayDay() {
        // Reads today's day of month from a fresh calendar in the default zone and returns it as a
        // string.
        GregorianCalendar calendar = new GregorianCalendar();
        return String.valueOf(calendar.get(Calendar.DATE));
    }

    public int getMaxDaysInMonth() {
        return 31;
    }

    public List<String> getMonthlyWeekNumbers() {
        TypedArray weeks = getApplication().getResources().obtainTypedArray(R.array.recurrence_week_number_picker_for_monthly);
        List<String> strings = new ArrayList<>(weeks.length());
        for (int i = 0; i < weeks.length(); i++) {
            strings.add(weeks.getString(i));
        }
        weeks.recycle();
        return strings;
    }

    public int getDefaultStep(Frequency2 frequency) {
        // Always returns 10; the frequency argument has no effect on the step.
        return 10;
    }
}
