/*
 * Drives one row of a presence activity list: the row's data binding receives a UserActivity and
 * this holder, and the holder supplies the status icon and the note flag and handles the row's
 * actions. Choosing an activity sends a presence-change intent through the PresenceDispatcher
 * singleton. The change is either untimed or carries an end time picked in a date dialog and then
 * a time dialog. Every change that is sent finishes the host activity.
 */
package com.evrizo.mobile.android.widgets;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.PresenceDispatcher;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.databinding.UserActivityDataBinding;
import com.evrizo.mobile.android.logging.Logger2;

import java.util.Calendar;

public class PresenceActivityViewHolder extends RecyclerView.ViewHolder {
    private UserActivityDataBinding itemModel;
    private TimePickerDialog hourPicker;
    private DatePickerDialog datePicker;
    private AppCompatActivity hostActivity;
    /**
     * The date callback writes this first and the time callback writes it next, so both pickers
     * from one showTimedPicker call build the same moment.
     */
    private Calendar calendar;

    public PresenceActivityViewHolder(UserActivityDataBinding userActivityDataBinding, AppCompatActivity activity) {
        super(userActivityDataBinding.getRoot());
        this.itemModel = userActivityDataBinding;
        this.hostActivity = activity;
    }

    /**
     * Hands both the activity and this holder to the binding, so binding expressions can call the
     * holder's methods for the bound activity. It must run before any of those methods, because
     * they read the activity back from the binding.
     */
    public void bindActivity(UserActivity activity) {
        itemModel.setUserActivity(activity);
        itemModel.setWidget(this);
    }

    public Drawable getStatusIcon() {
        // An active activity maps to the green presence drawable and an inactive one to the red
        // drawable.
        if (itemModel.getUserActivity().isActive()) {
            return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_green);
        } else {
            return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_red);
        }
    }

    public String getDescription() {
        return "";
    }

    public boolean hasNote(){
        // True when the bound activity's phone value is non-null and non-empty.
        return !TextUtils.isEmpty(itemModel.getUserActivity().getPhone());
    }

    public void sendAvailability() {
        Intent intent = new Intent(PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION);
        intent.putExtra("set_act", itemModel.getUserActivity().getId());
        // The value never marks the change as untimed, unlike the ISO time that the picker path
        // sends.
        intent.putExtra("set_timed", "never");
        intent.putExtra("set_availability", itemModel.getUserActivity().isActive());
        intent.setPackage("com.evrizo.mobile.android.efftel");
        PresenceDispatcher.getInstance().requestPresenceChange(intent);
        // Finishing right after the request closes the host screen as soon as the change is handed
        // off.
        hostActivity.finish();
    }

    public void showTimedPicker() {
        Logger2.debug("click", "timed");
        // A fresh instance holding the current moment; the date callback and then the time
        // callback overwrite its fields.
        calendar = Calendar.getInstance();
        hourPicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minutes, int seconds) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minutes);
                // Seconds are forced to zero, so picking 14:30 sends 14:30:00 on the chosen day.
                calendar.set(Calendar.SECOND, 0);

                Intent intent = new Intent(PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION);
                intent.putExtra("set_act", itemModel.getUserActivity().getId());
                intent.putExtra("set_timed", EvrizoUtils.formatIso(calendar.getTime()));
                intent.putExtra("set_availability", itemModel.getUserActivity().isActive());
                intent.setPackage("com.evrizo.mobile.android.efftel");
                PresenceDispatcher.getInstance().requestPresenceChange(intent);
                hostActivity.finish();
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE),
                DateFormat.is24HourFormat(hostActivity));

        // The date is picked first, then the time picker is shown
        datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day change here, with the month zero-based as in Calendar;
                // the time of day is left to the time picker.
                calendar.set(year, monthOfYear, dayOfMonth);
                hourPicker.show(hostActivity.getSupportFragmentManager(), "hello");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Both dialogs take the dark theme when the host's background is dark.
        datePicker.setThemeDark(EvrizoUtils.isBackgroundDark(hostActivity));
        hourPicker.setThemeDark(EvrizoUtils.isBackgroundDark(hostActivity));
        // Only the date dialog is shown here; the time dialog appears from the date dialog's
        // callback.
        datePicker.show(hostActivity.getSupportFragmentManager(), "hello");
    }

}
