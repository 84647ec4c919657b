// Stand-in for com.code-troopers.betterpickers' RadialTimePickerDialogFragment: the served library
// is built on the old support library (android.support.v4), which no registry here serves and which
// an androidx activity cannot host. This one shows the platform time picker in an androidx dialog.
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

public class RadialTimePickerDialogFragment extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hourOfDay;
    private int minute;
    private boolean dark;

    public RadialTimePickerDialogFragment setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
        return this;
    }

    public RadialTimePickerDialogFragment setStartTime(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        return this;
    }

    public RadialTimePickerDialogFragment setThemeDark() {
        dark = true;
        return this;
    }

    public RadialTimePickerDialogFragment setThemeLight() {
        dark = false;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(requireContext(),
                dark ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minuteOfHour) {
                        hourOfDay = hour;
                        minute = minuteOfHour;
                        if (listener != null) {
                            listener.onTimeSet(RadialTimePickerDialogFragment.this, hour, minuteOfHour);
                        }
                    }
                }, hourOfDay, minute, DateFormat.is24HourFormat(requireContext()));
    }
}
