package com.evrizo.mobile.android.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Creates a conference, or edits the one passed in "Conference": name, note, start, end and how it
 * repeats. The conference goes to the target fragment in the "Conference" extra, with result code
 * 2 when it is new and 3 when it was edited. A "binderId" argument ties a new conference to that
 * room.
 */
public class AddConferenceDialog extends DialogFragment {

    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private Button startDate;
    private Button startTime;
    private Button endTime;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Conference editing = getArguments() == null ? null : (Conference) getArguments().getParcelable("Conference");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_conference_dialog, null);
        final EditText name = view.findViewById(R.id.conference_name);
        final EditText note = view.findViewById(R.id.conference_note);
        final Spinner frequency = view.findViewById(R.id.conference_frequency);
        startDate = view.findViewById(R.id.conference_start_date);
        startTime = view.findViewById(R.id.conference_start_time);
        endTime = view.findViewById(R.id.conference_end_time);
        frequency.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, Frequency.values()));

        if (editing != null) {
            name.setText(editing.getName());
            note.setText(editing.getMeetingNote());
            frequency.setSelection(editing.getFrequency() == null ? 0 : editing.getFrequency().ordinal());
            start.setTime(editing.getStartTime());
            end.setTime(editing.getEndTime());
        } else {
            // The next full hour, for an hour.
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.add(Calendar.HOUR_OF_DAY, 1);
            end.setTime(start.getTime());
            end.add(Calendar.HOUR_OF_DAY, 1);
        }
        showTimes();

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        long length = end.getTimeInMillis() - start.getTimeInMillis();
                        start.set(year, month, day);
                        end.setTimeInMillis(start.getTimeInMillis() + length);
                        showTimes();
                    }
                }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(start, true);
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(end, false);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(editing == null ? R.string.conference_add_title : R.string.conference_edit_title)
                .setView(view)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Conference conference = editing != null ? editing : ConferenceFactory.getNewConference();
                        conference.setName(name.getText().toString().trim());
                        conference.setMeetingNote(note.getText().toString().trim());
                        conference.setFrequency((Frequency) frequency.getSelectedItem());
                        conference.setStartTime(start.getTime());
                        conference.setEndTime(end.getTime());
                        if (editing == null) {
                            conference.setTimezone(TimeZone.getDefault().getID());
                            if (getArguments() != null && getArguments().getString("binderId") != null) {
                                conference.setBinderId(getArguments().getString("binderId"));
                            }
                        }
                        if (getTargetFragment() != null) {
                            Intent data = new Intent();
                            data.putExtra("Conference", (Parcelable) conference);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), editing == null ? 2 : 3, data);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }

    /** A start moved past the end moves the end with it, keeping the length. */
    private void pickTime(final Calendar time, final boolean isStart) {
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hour, int minute) {
                long length = end.getTimeInMillis() - start.getTimeInMillis();
                time.set(Calendar.HOUR_OF_DAY, hour);
                time.set(Calendar.MINUTE, minute);
                if (isStart) {
                    end.setTimeInMillis(start.getTimeInMillis() + length);
                } else {
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
                    if (!end.after(start)) {
                        end.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
                showTimes();
            }
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
    }

    private void showTimes() {
        startDate.setText(DateFormat.getMediumDateFormat(getActivity()).format(start.getTime()));
        startTime.setText(DateFormat.getTimeFormat(getActivity()).format(start.getTime()));
        endTime.setText(DateFormat.getTimeFormat(getActivity()).format(end.getTime()));
    }
}
