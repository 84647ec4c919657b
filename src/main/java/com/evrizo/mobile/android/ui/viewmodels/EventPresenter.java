package com.evrizo.mobile.android.ui.viewmodels;

import android.text.format.DateFormat;

import androidx.fragment.app.FragmentActivity;

import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Presenter of the create-event form: formats the event's start and end, its reminders and
 * recurrence, and lets the user pick a new start or end date and time.
 */
public class EventPresenter {

    /** Told when the user changed the event's times, or tapped the location row. */
    public interface EventFormListener {
        void onEventTimeChanged(Event event);

        void onLocationClick();
    }

    private final FragmentActivity activity;
    private final Event event;
    private final EventFormListener listener;

    public EventPresenter(FragmentActivity activity, Event event, EventFormListener listener) {
        this.activity = activity;
        this.event = event;
        this.listener = listener;
    }

    private Calendar calendar(boolean end) {
        Calendar calendar = Calendar.getInstance();
        Date date = EvrizoUtils.parseIsoDate(end ? event.getDateTimeEnd() : event.getDateTimeStart());
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    /**
     * Stores the picked start or end. A start moved past the end takes the end along by the same
     * duration; an end picked before the start is moved onto the start.
     */
    private void apply(boolean end, Calendar picked) {
        Calendar start = calendar(false);
        Calendar finish = calendar(true);
        if (end) {
            finish = picked;
            if (finish.before(start)) {
                finish = (Calendar) start.clone();
            }
        } else {
            long duration = Math.max(0, finish.getTimeInMillis() - start.getTimeInMillis());
            start = picked;
            if (!finish.after(start)) {
                finish = (Calendar) start.clone();
                finish.setTimeInMillis(start.getTimeInMillis() + duration);
            }
        }
        event.setDateTimeStart(EvrizoUtils.formatIso(start.getTime()));
        event.setDateTimeEnd(EvrizoUtils.formatIso(finish.getTime()));
        if (listener != null) {
            listener.onEventTimeChanged(event);
        }
    }

    /** Shows a date picker for the end (true) or the start (false). */
    public void toggleDatePicker(final boolean end) {
        final Calendar current = calendar(end);
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                current.set(year, monthOfYear, dayOfMonth);
                apply(end, current);
            }
        }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        dialog.setThemeDark(EvrizoUtils.isBackgroundDark(activity));
        dialog.show(activity.getSupportFragmentManager(), "event_date");
    }

    /** Shows a time picker for the end (true) or the start (false). */
    public void toggleTimePicker(final boolean end) {
        final Calendar current = calendar(end);
        TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                current.set(Calendar.HOUR_OF_DAY, hourOfDay);
                current.set(Calendar.MINUTE, minute);
                current.set(Calendar.SECOND, 0);
                apply(end, current);
            }
        }, current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));
        dialog.setThemeDark(EvrizoUtils.isBackgroundDark(activity));
        dialog.show(activity.getSupportFragmentManager(), "event_time");
    }

    public void onLocationClick() {
        if (listener != null) {
            listener.onLocationClick();
        }
    }

    public String formatDate(boolean end) {
        return DateFormat.getDateFormat(activity).format(calendar(end).getTime());
    }

    public String formatTime(boolean end) {
        return DateFormat.getTimeFormat(activity).format(calendar(end).getTime());
    }

    /** "None" for no reminder, otherwise the minutes before the event. */
    public String formatReminder(int minutes) {
        if (minutes <= 0) {
            return activity.getString(R.string.none);
        }
        return activity.getString(R.string.event_reminder_minutes, minutes);
    }

    public String getRecurrenceText() {
        return new EventView(event).getRecurrenceText();
    }
}
