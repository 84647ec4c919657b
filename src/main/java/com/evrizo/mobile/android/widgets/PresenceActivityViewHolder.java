package com.evrizo.mobile.android.widgets;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.calendardatepicker.b_2;
import com.codetroopers.betterpickers.radialtimepicker.e_2;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.databinding.UserActivityDataBinding;
import com.evrizo.mobile.android.logging.Logger2;

import java.util.Calendar;

/**
 * Row for one selectable activity in a picker list; taps set presence now or until a chosen date
 * and time, and then close the host screen.
 */
public class PresenceActivityViewHolder extends RecyclerView.ViewHolder {
    private UserActivityDataBinding itemModel;
    private e_2 hourPicker;
    private b_2 datePicker;
    private AppCompatActivity hostActivity;
    private Calendar calendar;

    public PresenceActivityViewHolder(UserActivityDataBinding userActivityDataBinding, AppCompatActivity activity) {
        super(userActivityDataBinding.getRoot());
        this.itemModel = userActivityDataBinding;
        this.hostActivity = activity;
    }

    public void bindActivity(UserActivity activity) {
        itemModel.setUserActivity(activity);
        itemModel.setWidget(this);
    }

    public Drawable getStatusIcon() {
        if (itemModel.getUserActivity().isActive()) {
            return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_green);
        } else {
            return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_red);
        }
    }

    public String getDescription() {
        return "";
    }

    /**
     * Reports a note when the activity's phone value is non-empty; null and "" both count as no
     * note.
     */
    public boolean hasNote(){
        return !TextUtils.isEmpty(itemModel.getUserActivity().getPhone());
    }

    /**
     * Sets the activity with no end time ("never") and closes the host activity right after
     * sending.
     */
    public void sendAvailability() {
        Intent intent = new Intent(PersonalPresenceManager.UPDATE_PRESENCE_INTENT_ACTION);
        intent.putExtra("set_act", itemModel.getUserActivity().getId());
        intent.putExtra("set_timed", "never");
        intent.putExtra("set_availability", itemModel.getUserActivity().isActive());
        // Restricts the intent to that one package, so only components in it can receive it.
        intent.setPackage("com.evrizo.mobile.android.efftel");
        PersonalPresenceManager.getInstance().requestPresenceChange(intent);
        hostActivity.finish();
    }

    public void showTimedPicker() {
        Logger2.debug("click", "timed");
        // Shared by both picker callbacks: the date callback sets the day, then the time callback
        // sets hour and minute on the same instance.
        calendar = Calendar.getInstance();
        hourPicker = new e_2();

        hourPicker.v0(new e_2.h_2() {
            @Override
            public void a(e_2 dialog, int hourOfDay, int minutes) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minutes);
                // Seconds are zeroed so the end time falls exactly on the picked minute;
                // milliseconds are left as they were.
                calendar.set(Calendar.SECOND, 0);

                Intent intent = new Intent(PersonalPresenceManager.UPDATE_PRESENCE_INTENT_ACTION);
                intent.putExtra("set_act", itemModel.getUserActivity().getId());
                intent.putExtra("set_timed", AppUtils.formatIso(calendar.getTime()));
                intent.putExtra("set_availability", itemModel.getUserActivity().isActive());
                intent.setPackage("com.evrizo.mobile.android.efftel");
                PersonalPresenceManager.getInstance().requestPresenceChange(intent);
                hostActivity.finish();
            }
        });
        // Pre-selects the current time.
        hourPicker.w0(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));

        if (DateFormat.is24HourFormat(hostActivity)) {
            hourPicker.s0();
        } else {
            hourPicker.r0();
        }

        // The date is picked first, then the time picker is shown
        datePicker = new b_2();
        datePicker.r(new b_2.d_2() {
            @Override
            public void a(b_2 dialog, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is passed straight to Calendar, which counts months from 0.
                calendar.set(year, monthOfYear, dayOfMonth);
                // The time picker opens only after a date is picked; dismissing the date picker
                // sends nothing.
                hourPicker.show(hostActivity.getSupportFragmentManager(), "hello");
            }
        });

        // Both pickers follow the host's background so they match the current theme.
        if (AppUtils.isBackgroundDark(hostActivity)) {
            datePicker.d0();
            hourPicker.x0();
        } else {
            datePicker.e0();
            hourPicker.y0();
        }
        datePicker.show(hostActivity.getSupportFragmentManager(), "hello");
    }

}
