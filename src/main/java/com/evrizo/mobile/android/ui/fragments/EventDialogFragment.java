package com.evrizo.mobile.android.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.presence.PresenceEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adds a scheduled presence (an activity with a note from a start to an end time), or edits or
 * deletes the one passed in {@link ScheduledPresenceFragment#EXTRA_PRESENCE_EVENT}. Results to the
 * target fragment: 1 with a new event, 3 with the edited one, 2 with the id and start of the one to
 * delete. The rights arguments leave the activity or the note read-only.
 */
public class EventDialogFragment extends DialogFragment {

    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private Button startDate, startTime, endDate, endTime;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final PresenceEvent editing = args.getParcelable(ScheduledPresenceFragment.EXTRA_PRESENCE_EVENT);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_presence_event_dialog, null);
        final Spinner activity = view.findViewById(R.id.event_activity);
        final EditText note = view.findViewById(R.id.event_note);
        startDate = view.findViewById(R.id.event_start_date);
        startTime = view.findViewById(R.id.event_start_time);
        endDate = view.findViewById(R.id.event_end_date);
        endTime = view.findViewById(R.id.event_end_time);

        final ArrayList<UserActivity> activities = SessionConfigManager.getInstance().getActivityList();
        ArrayList<String> names = new ArrayList<>();
        int selected = 0;
        for (UserActivity userActivity : activities) {
            if (editing != null && userActivity.getId().equals(editing.getActivityId())) {
                selected = names.size();
            }
            names.add(userActivity.getName());
        }
        activity.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        activity.setSelection(selected);
        activity.setEnabled(args.getBoolean(ScheduledPresenceFragment.EXTRA_ACTIVITY_RIGHTS, true));
        note.setEnabled(args.getBoolean(ScheduledPresenceFragment.EXTRA_NOTE_RIGHTS, true));

        if (editing != null) {
            note.setText(editing.getNote());
            start.setTime(EvrizoUtils.parseIsoDate(editing.getStart()));
            end.setTime(EvrizoUtils.parseIsoDate(editing.getEnd()));
        } else {
            // The next full hour of the month on show (today when it is the current one), for an hour.
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.add(Calendar.HOUR_OF_DAY, 1);
            int month = args.getInt(ScheduledPresenceFragment.EXTRA_SELECTED_MONTH, start.get(Calendar.MONTH));
            int year = args.getInt(ScheduledPresenceFragment.EXTRA_SELECTED_YEAR, start.get(Calendar.YEAR));
            if (month != start.get(Calendar.MONTH) || year != start.get(Calendar.YEAR)) {
                start.set(year, month, 1, 8, 0);
            }
            end.setTime(start.getTime());
            end.add(Calendar.HOUR_OF_DAY, 1);
        }
        showTimes();
        startDate.setOnClickListener(v -> pickDate(start));
        startTime.setOnClickListener(v -> pickTime(start));
        endDate.setOnClickListener(v -> pickDate(end));
        endTime.setOnClickListener(v -> pickTime(end));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!end.after(start) || activities.isEmpty()) {
                            return;
                        }
                        PresenceEvent event = editing != null ? editing : new PresenceEvent();
                        event.setActivityId(activities.get(activity.getSelectedItemPosition()).getId());
                        event.setNote(note.getText().toString());
                        event.setStart(EvrizoUtils.formatIso(start.getTime()));
                        event.setEnd(EvrizoUtils.formatIso(end.getTime()));
                        if (editing == null) {
                            event.setSource("INTERNAL");
                            event.setTimeZoneId(TimeZone.getDefault().getID());
                        }
                        Intent data = new Intent();
                        data.putExtra(ScheduledPresenceFragment.EXTRA_PRESENCE_EVENT, event);
                        sendResult(editing == null ? 1 : 3, data);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null);
        if (editing != null) {
            builder.setNeutralButton(R.string.schedule_item_menu_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent data = new Intent();
                    data.putExtra(ScheduledPresenceFragment.EXTRA_PRESENCE_ID, editing.getPresenceId());
                    data.putExtra(ScheduledPresenceFragment.EXTRA_START_DATE, editing.getStart());
                    sendResult(2, data);
                }
            });
        }
        return builder.create();
    }

    private void sendResult(int resultCode, Intent data) {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }

    private void pickDate(final Calendar date) {
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                date.set(year, month, day);
                showTimes();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final Calendar time) {
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hour, int minute) {
                time.set(Calendar.HOUR_OF_DAY, hour);
                time.set(Calendar.MINUTE, minute);
                showTimes();
            }
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
    }

    private void showTimes() {
        java.text.DateFormat dates = DateFormat.getMediumDateFormat(getActivity());
        java.text.DateFormat times = DateFormat.getTimeFormat(getActivity());
        startDate.setText(dates.format(start.getTime()));
        startTime.setText(times.format(start.getTime()));
        endDate.setText(dates.format(end.getTime()));
        endTime.setText(times.format(end.getTime()));
    }
}
