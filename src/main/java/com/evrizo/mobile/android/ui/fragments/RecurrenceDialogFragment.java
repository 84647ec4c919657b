package com.evrizo.mobile.android.ui.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ToggleButton;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.databinding.RecurrencePickerBinding;
import com.evrizo.mobile.android.presence.Recurrence.Frequency2;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceOrdinal;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceRangeType;
import com.evrizo.mobile.android.ui.viewmodels.RecurrenceOptionsViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The recurrence picker of an event (meeting_recurrence_layout): every how many days, weeks, months
 * or years, on which weekdays, which day or ordinal weekday of the month or year, and until when.
 * The event comes in "event_object"; Done hands it back with its recurrence to the target fragment
 * (result code 1, the event in "event_object"), the toolbar's None with no recurrence. Its choices
 * are here, in the order of the option arrays (recurrence_month_picker, recurrence_week_day_picker,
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

    private RecurrencePickerBinding binding;
    private RecurrenceOptionsViewModel options;
    private Event event;
    private Frequency2 frequency = Frequency2.WEEKLY;
    private Calendar start;
    private Date endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        event = getArguments().getParcelable("event_object");
        start = Calendar.getInstance();
        if (EvrizoUtils.parseIsoDate(event.getDateTimeStart()) != null) {
            start.setTime(EvrizoUtils.parseIsoDate(event.getDateTimeStart()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        options = new ViewModelProvider(this).get(RecurrenceOptionsViewModel.class);
        // The text fields are Material components, which need a MaterialComponents theme.
        binding = DataBindingUtil.inflate(inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_MaterialComponents_Light)),
                R.layout.meeting_recurrence_layout, container, false);
        binding.toolbar.setNavigationOnClickListener(v -> dismiss());
        binding.toolbar.getMenu().add(R.string.none).setOnMenuItemClickListener(item -> {
            event.setRecurringType(RecurrencePatternType.NONE);
            deliver();
            return true;
        });
        binding.toolbar.getMenu().add(R.string.recurrence_done).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener(item -> {
                    apply();
                    deliver();
                    return true;
                });

        RecurrencePatternType type = event.getRecurringType();
        int interval = event.getInterval() > 0 ? event.getInterval() : options.getMinInterval();
        switch (type) {
            case DAILY:
                frequency = Frequency2.DAILY;
                break;
            case MONTHLY:
            case MONTHLY_ABSOLUTE:
            case MONTHLY_RELATIVE:
                frequency = Frequency2.MONTHLY;
                break;
            case YEARLY:
            case YEARLY_ABSOLUTE:
            case YEARLY_RELATIVE:
                frequency = Frequency2.YEARLY;
                break;
            case BIWEEKLY:
                interval = 2 * interval;
                break;
            default:
                break;
        }
        binding.pickerFreqInput.setText(String.valueOf(interval));
        dropdown(binding.pickerPeriodDropdown, options.getPeriodNames(interval), frequency.ordinal());
        binding.pickerPeriodDropdown.setOnItemClickListener((parent, view, position, id) -> {
            frequency = Frequency2.values()[position];
            showFrequency();
        });

        // Weekly: the event's days, else the start's weekday.
        List<String> days = event.getDaysOfWeek();
        List<String> names = options.getWeekDayOptions();
        ToggleButton[] buttons = weekButtons();
        for (int i = 0; i < buttons.length; i++) {
            WeekdayChoice day = WeekdayChoice.values()[i + 1];
            buttons[i].setTextOn(names.get(i).substring(0, 2));
            buttons[i].setTextOff(names.get(i).substring(0, 2));
            buttons[i].setChecked(type == RecurrencePatternType.WEEKLY || type == RecurrencePatternType.BIWEEKLY
                    ? days.contains(options.toWeekdayCodes(day).get(0)) : options.toRecurrenceDay(startDay()) == day);
        }

        // Monthly and yearly: the event's day or ordinal weekday, else the start's.
        boolean relative = type == RecurrencePatternType.MONTHLY_RELATIVE || type == RecurrencePatternType.YEARLY_RELATIVE;
        int ordinal = relative ? event.getWeekPosition().ordinal() - 1 : -1;
        int weekday = relative && !days.isEmpty() ? options.toRecurrenceDay(days.get(0)).ordinal() - 1 : options.toRecurrenceDay(startDay()).ordinal() - 1;
        int month = event.getMonthOfYear() > 0 ? event.getMonthOfYear() - 1 : start.get(Calendar.MONTH);
        String day = String.valueOf(event.getDayOfMonth() > 0 ? event.getDayOfMonth() : start.get(Calendar.DAY_OF_MONTH));
        binding.pickerMonthlyDayInput.setText(day);
        dropdown(binding.pickerMonthlyWeekNumberDropdown, options.getMonthlyWeekNumbers(), ordinal);
        dropdown(binding.pickerMonthlyWeekdayDropdown, options.getWeekDayOptions(), weekday);
        dropdown(binding.pickerYearlyModeDropdown, options.getYearlyOptions(), relative ? 1 : 0);
        binding.pickerYearlyModeDropdown.setOnItemClickListener((parent, view, position, id) -> showFrequency());
        dropdown(binding.pickerYearlyMonthDropdown, options.getMonthOptions(), month);
        binding.pickerYearlyDayOfMonthInput.setText(day);
        dropdown(binding.pickerYearlyWeekNumberDropdown, options.getYearlyWeekNumbers(), ordinal);
        dropdown(binding.pickerYearlyWeekDayDropdown, options.getWeekDayOptions(), weekday);
        dropdown(binding.pickerYearlyOfMonthDropdown, options.getMonthOptions(), month);

        // Ends: never, on a date (picked) or after a number of occurrences.
        RecurrenceRangeType range = event.getRecurrenceRangeType();
        endDate = range == RecurrenceRangeType.END_DATE ? options.parseEndDate(event.getEndDate(), event.getTimeZone())
                : options.offsetCalendar(options.getDefaultStep(frequency), frequency).getTime();
        binding.pickerEndDateInput.setText(options.formatDate(endDate));
        binding.pickerEndDateInput.setFocusable(false);
        binding.pickerEndDateInput.setOnClickListener(v -> pickEndDate());
        int count = range == RecurrenceRangeType.NUMBERED ? event.getNumberOfOccurrences() : options.getDefaultStep(frequency);
        binding.pickerEndCountInput.setText(String.valueOf(count));
        binding.pickerEndCountSuffixLabel.setText(options.getOccurrenceText(count));
        binding.pickerEndNeverRadio.setOnClickListener(v -> checkEnd(binding.pickerEndNeverRadio));
        binding.pickerEndDateRadio.setOnClickListener(v -> checkEnd(binding.pickerEndDateRadio));
        binding.pickerEndCountRadio.setOnClickListener(v -> checkEnd(binding.pickerEndCountRadio));
        checkEnd(range == RecurrenceRangeType.END_DATE ? binding.pickerEndDateRadio
                : range == RecurrenceRangeType.NUMBERED ? binding.pickerEndCountRadio : binding.pickerEndNeverRadio);
        showFrequency();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private ToggleButton[] weekButtons() {
        return new ToggleButton[] {binding.pickerWeekBtnMon, binding.pickerWeekBtnTue, binding.pickerWeekBtnWed,
                binding.pickerWeekBtnThu, binding.pickerWeekBtnFri, binding.pickerWeekBtnSat, binding.pickerWeekBtnSun};
    }

    /** The start's weekday as a recurrence weekday code (MO..SU). */
    private String startDay() {
        return options.toWeekdayCodes(WeekdayChoice.values()[(start.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1]).get(0);
    }

    /** A drop-down of the options, showing the one at index (none when -1). */
    private void dropdown(AutoCompleteTextView view, List<String> items, int index) {
        view.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(items)));
        view.setText(index >= 0 ? items.get(index) : "", false);
    }

    private static int selected(AutoCompleteTextView view) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i).toString().contentEquals(view.getText())) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the settings of the chosen frequency: weekdays, the day of the month or of the year. */
    private void showFrequency() {
        boolean monthly = frequency == Frequency2.MONTHLY;
        boolean yearly = frequency == Frequency2.YEARLY;
        boolean relative = selected(binding.pickerYearlyModeDropdown) == 1;
        binding.pickerFreqInput.setFilters(options.createLengthFilter(frequency));
        binding.pickerWeeklyGroup.setVisibility(frequency == Frequency2.WEEKLY ? View.VISIBLE : View.GONE);
        for (View view : new View[] {binding.pickerMonthlySettingLabel, binding.pickerMonthlyDayInputLayout,
                binding.pickerMonthlyWeekNumberDropdownLayout, binding.pickerMonthlyWeekdayDropdownLayout, binding.pickerMonthlyDiv}) {
            view.setVisibility(monthly ? View.VISIBLE : View.GONE);
        }
        binding.pickerYearlyModeDropdownLayout.setVisibility(yearly ? View.VISIBLE : View.GONE);
        binding.pickerYearlyDiv.setVisibility(yearly ? View.VISIBLE : View.GONE);
        binding.pickerYearlyMonthDropdownLayout.setVisibility(yearly && !relative ? View.VISIBLE : View.GONE);
        binding.pickerYearlyDayOfMonthInputLayout.setVisibility(yearly && !relative ? View.VISIBLE : View.GONE);
        for (View view : new View[] {binding.pickerYearlyWeekNumberDropdownLayout, binding.pickerYearlyWeekDayDropdownLayout,
                binding.pickerYearlyOfMonthDropdownLayout}) {
            view.setVisibility(yearly && relative ? View.VISIBLE : View.GONE);
        }
    }

    private void checkEnd(View radio) {
        binding.pickerEndNeverRadio.setChecked(radio == binding.pickerEndNeverRadio);
        binding.pickerEndDateRadio.setChecked(radio == binding.pickerEndDateRadio);
        binding.pickerEndCountRadio.setChecked(radio == binding.pickerEndCountRadio);
    }

    private void pickEndDate() {
        final Calendar current = Calendar.getInstance();
        current.setTime(endDate);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, monthOfYear, dayOfMonth) -> {
            current.set(year, monthOfYear, dayOfMonth);
            endDate = current.getTime();
            binding.pickerEndDateInput.setText(options.formatDate(endDate));
            checkEnd(binding.pickerEndDateRadio);
        }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        dialog.show();
    }

    /** Puts the choices into the event, as the events API takes them. */
    private void apply() {
        int interval = options.parseIntOrZero(options.orDefaultInterval(binding.pickerFreqInput.getText().toString()));
        event.setInterval(Math.max(options.getMinInterval(), Math.min(interval, options.maxInterval(frequency))));
        event.setDaysOfWeek(null);
        event.setDayOfMonth(null);
        event.setMonthOfYear(null);
        event.setWeekPosition(RecurrenceOrdinal.NONE);
        switch (frequency) {
            case DAILY:
                event.setRecurringType(RecurrencePatternType.DAILY);
                break;
            case WEEKLY:
                List<String> days = new ArrayList<>();
                ToggleButton[] buttons = weekButtons();
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i].isChecked()) {
                        days.addAll(options.toWeekdayCodes(WeekdayChoice.values()[i + 1]));
                    }
                }
                event.setRecurringType(RecurrencePatternType.WEEKLY);
                event.setDaysOfWeek(days.isEmpty() ? null : days);
                break;
            case MONTHLY:
                int ordinal = selected(binding.pickerMonthlyWeekNumberDropdown);
                if (ordinal >= 0) {
                    event.setRecurringType(RecurrencePatternType.MONTHLY_RELATIVE);
                    event.setWeekPosition(options.toMonthlyOrdinal(OrdinalDay.values()[ordinal]));
                    event.setDaysOfWeek(options.toWeekdayCodes(WeekdayChoice.values()[selected(binding.pickerMonthlyWeekdayDropdown) + 1]));
                } else {
                    event.setRecurringType(RecurrencePatternType.MONTHLY_ABSOLUTE);
                    event.setDayOfMonth(dayOf(binding.pickerMonthlyDayInput.getText().toString(), options.getMaxDaysInMonth()));
                }
                break;
            case YEARLY:
                if (selected(binding.pickerYearlyModeDropdown) == 1) {
                    event.setRecurringType(RecurrencePatternType.YEARLY_RELATIVE);
                    event.setWeekPosition(options.toYearlyOrdinal(OrdinalPosition.values()[Math.max(0, selected(binding.pickerYearlyWeekNumberDropdown))]));
                    event.setDaysOfWeek(options.toWeekdayCodes(WeekdayChoice.values()[selected(binding.pickerYearlyWeekDayDropdown) + 1]));
                    event.setMonthOfYear(selected(binding.pickerYearlyOfMonthDropdown) + 1);
                } else {
                    MonthOfYear month = MonthOfYear.values()[selected(binding.pickerYearlyMonthDropdown)];
                    event.setRecurringType(RecurrencePatternType.YEARLY_ABSOLUTE);
                    event.setMonthOfYear(month.ordinal() + 1);
                    event.setDayOfMonth(dayOf(binding.pickerYearlyDayOfMonthInput.getText().toString(), options.getMaxDayOfMonth(month, start.getTime())));
                }
                break;
        }
        if (binding.pickerEndDateRadio.isChecked()) {
            event.setRecurrenceRangeType(RecurrenceRangeType.END_DATE);
            event.setEndDate(EvrizoUtils.formatIso(endDate));
        } else if (binding.pickerEndCountRadio.isChecked()) {
            event.setRecurrenceRangeType(RecurrenceRangeType.NUMBERED);
            event.setNumberOfOccurrences(Math.max(1, options.parseIntOrZero(binding.pickerEndCountInput.getText().toString())));
        } else {
            event.setRecurrenceRangeType(RecurrenceRangeType.NONE);
        }
    }

    /** The typed day, within 1 and the month's last day. */
    private int dayOf(String typed, int max) {
        return Math.max(1, Math.min(options.parseIntOrZero(typed), max));
    }

    private void deliver() {
        if (getTargetFragment() != null) {
            Intent data = new Intent();
            data.putExtra("event_object", event);
            getTargetFragment().onActivityResult(getTargetRequestCode(), 1, data);
        }
        dismiss();
    }
}
