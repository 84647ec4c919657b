/*
 * Table cell whose two buttons show a date and a time and open picker dialogs to change them. The
 * chosen moment is kept in one Date field. setTimeInMillis seeds that field and both labels. Each
 * picker callback copies the current value, changes only its own part, refreshes the matching
 * label and then notifies its optional listener. The context must be a FragmentActivity, because
 * the pickers are shown through its support fragment manager.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class UIDateTimeTableCellView extends AbsUITableCellView implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Tags under which the pickers are added to the fragment manager. onResume finds them again by
     * these names.
     */
    private final String datePickerTag = "Datepickerdialog";
    private final String timePickerTag = "Timepickerdialog";
    private Activity activity;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private TextView titleView;
    private TextView dateButton;
    private TextView timeButton;
    /**
     * Current selection. It must be non-null before a picker opens or a callback arrives, because
     * each of them copies it into a Calendar.
     */
    private Date date;
    private OnDateSetListener onDateSetListener;
    private OnTimeSetListener onTimeSetListener;

    public UIDateTimeTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        // This cast fails unless the cell is created with an Activity context.
        activity = (Activity) context;
    }

    private void showDatePicker() {
        // The picker opens on the stored date. Calendar months are zero-based, so January is
        // passed as 0.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        datePickerDialog.initialize(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());

        datePickerDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), datePickerTag);
    }

    private void showTimePicker() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        timePickerDialog.initialize(this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0, true);
        timePickerDialog.vibrate(false);
        timePickerDialog.setTimeInterval(1, 5);
        timePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        timePickerDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), timePickerTag);
    }

    public Date getDate() {
        return date;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_date_time;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();

        titleView = (TextView) findViewById(R.id.title);
        dateButton = (TextView) findViewById(R.id.btn_date);
        dateButton.setOnClickListener(this);
        timeButton = (TextView) findViewById(R.id.btn_time);
        timeButton.setOnClickListener(this);
        datePickerDialog = new DatePickerDialog();
        timePickerDialog = new TimePickerDialog();
    }

    @Override
    public void onClick(View v) {
        // This replaces the base onClick, so only the two button ids react here. A tap on the cell
        // body is routed here by the base constructor, matches neither id and does not reach
        // onCellClickListener.
        int id = v.getId();
        if (id == R.id.btn_date) {
            showDatePicker();
        } else if (id == R.id.btn_time) {
            showTimePicker();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // Starting from the stored date keeps its time of day, so hour and minute stay as they
        // were. The label uses the long form with weekday. The listener gets the zero-based month.
        cal.setTime(date);

        cal.set(year, month, day);
        this.date = cal.getTime();
        if (dateButton != null) {
            setDateInMillis(cal.getTimeInMillis(), true);
        }
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(year, month, day);
        }
    }

    public void onResume() {
        // Points any picker that the fragment manager still holds under these tags back at this
        // cell. A result from a dialog that outlived an earlier cell instance then lands here.
        DatePickerDialog dialog = (DatePickerDialog) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(datePickerTag);
        TimePickerDialog timeDialog = (TimePickerDialog) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(timePickerTag);
        if (timeDialog != null) {
            timeDialog.setOnTimeSetListener(this);
        }
        if (dialog != null) {
            dialog.setOnDateSetListener(this);
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Round the minute up to the next multiple of 5
        if (minute > 0) {
            // Example: minute 57 gives 11 steps with remainder 2, so 12 steps. That is 60, which
            // wraps to minute 0 and adds an hour. Minute 10 has no remainder and stays 10. Minute
            // 0 skips the block.
            int steps = minute / 5;
            minute = minute % 5 > 0 ? steps + 1 : steps;
            minute = minute * 5;
            if (minute >= 60) {
                minute = 0;
                hourOfDay++;
            }
        }
        // Calendar is lenient by default, so an hour pushed to 24 by the rounding rolls over to
        // midnight of the next day. The listener below still receives 24. Seconds are left at the
        // stored date's value.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);

        this.date = cal.getTime();

        if (timeButton != null) {

            timeButton.setText(DateUtils.formatDateTime(getContext(),
                    cal.getTimeInMillis(),
                    (DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()))));
        }

        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(hourOfDay, minute);
        }
    }

    public void setDateInMillis(long millis, boolean longForm) {
        // The long form adds the abbreviated weekday. Both forms show an abbreviated month, the
        // day and the year.
        int flag = longForm ? (DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY |
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
                : (DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        dateButton.setText(DateUtils.formatDateTime(getContext(), millis, flag));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        dateButton.setEnabled(enabled);
        timeButton.setEnabled(enabled);
    }

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }

    public void setTimeInMillis(long millis) {
        // Uses the short date form.
        setTimeInMillis(millis, false);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitle(int resid) {
        this.titleView.setText(resid);
    }

    public void setTimeInMillis(long millis, boolean longMonth) {
        // Replaces the whole stored moment and refreshes both labels. The time label uses the
        // hour-format flag from AndroidUtils. The hour, minute and second are also set as the time
        // picker's start time.
        date = new Date(millis);

        int flag = longMonth ? (DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY |
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
                : (DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        dateButton.setText(DateUtils.formatDateTime(getContext(), millis, flag));

        flag = DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext());
        timeButton.setText(DateUtils.formatDateTime(getContext(), millis, flag));

        if (timePickerDialog != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            timePickerDialog.setStartTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        }
    }

    public void setMinDateTime(Date minDateTime) {
        // Null leaves any earlier limits in place.
        if (minDateTime == null) {
            return;
        }
        Calendar minDateCal = Calendar.getInstance();
        minDateCal.setTime(minDateTime);
        Calendar minTimeCal = Calendar.getInstance();
        minTimeCal.setTime(minDateTime);

        if (datePickerDialog != null) {
            datePickerDialog.setMinDate(minDateCal);
        }

        // With no date yet, the limit is treated as the same day. Otherwise the time limit applies
        // only when the current date falls on the limit's day, and any other day allows times from
        // midnight. This check runs only here, so a day picked later in onDateSet does not change
        // the time limit.
        boolean isSameDay = true;
        if (date != null) {
            isSameDay = org.apache.commons.lang3.time.DateUtils.isSameDay(date, minDateTime);
        }
        if (timePickerDialog != null) {
            if (isSameDay) {
                timePickerDialog.setMinTime(minTimeCal.get(Calendar.HOUR_OF_DAY), minTimeCal.get(Calendar.MINUTE), minTimeCal.get(Calendar.SECOND));
            } else {
                timePickerDialog.setMinTime(0, 0, 0);
            }
        }
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    /**
     * Receives the rounded minute, and an hour of 24 when rounding carried past 23.
     */
    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }
}
