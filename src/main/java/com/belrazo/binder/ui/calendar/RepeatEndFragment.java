/*
 * Lets the user choose how a repeating meeting ends, either never or on a date, by editing a
 * RepeatEntity passed in the arguments. onCreate unwraps that entity and sets the earliest allowed
 * end date to the last millisecond of the meeting's start day. findViews then shows the entity's
 * current end type. A date picked in the dialog is stored as the end of that day. Confirm returns
 * the edited entity with RESULT_OK, and Cancel closes without a result.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.parceler.Parcels;

public class RepeatEndFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory, DatePickerDialog.OnDateSetListener {
    /**
     * Pattern for the shown end date: four-digit year, two-digit month and two-digit day separated
     * by hyphens.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";

    private RepeatEntity repeatEntity;

    private RelativeLayout neverLayout;
    private RelativeLayout onDateLayout;
    private TextView dateTv;
    private ImageView neverSelectIv;
    private ImageView onDateSelectIv;

    private Calendar minDateCalendar;

    private final String TAG = "Datepickerdialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_repeat_end, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    private void findViews(View view) {
        neverLayout = (RelativeLayout) view.findViewById(R.id.never_layout);
        neverLayout.setOnClickListener(this);
        onDateLayout = (RelativeLayout) view.findViewById(R.id.on_date_layout);
        onDateLayout.setOnClickListener(this);
        dateTv = (TextView) view.findViewById(R.id.date_tv);
        dateTv.setOnClickListener(this);

        neverSelectIv = (ImageView) view.findViewById(R.id.never_select_iv);
        onDateSelectIv = (ImageView) view.findViewById(R.id.on_date_select_iv);
        // This runs from onViewCreated, after onCreate has set repeatEntity and minDateCalendar,
        // which updateEndType reads.
        updateEndType(repeatEntity.getEndType());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            close();
        } else if (R.id.btn_right_text == id) {
            sendResult();
        } else if (R.id.never_layout == id) {
            updateEndType(RepeatEntity.END_TYPE_NEVER);
        } else if (R.id.on_date_layout == id) {
            updateEndType(RepeatEntity.END_TYPE_ON_DATE);
        } else if (R.id.date_tv == id) {
            showDatePicker();
        }
    }

    /**
     * Stores the type first, then switches the check marks and the date row. Choosing on-date with
     * no end date shows minDateCalendar's time and saves it, so the on-date choice comes with a
     * date to return.
     */
    private void updateEndType(int type) {
        repeatEntity.setEndType(type);
        if (type == RepeatEntity.END_TYPE_NEVER) {
            neverSelectIv.setVisibility(View.VISIBLE);
            onDateSelectIv.setVisibility(View.GONE);
            dateTv.setVisibility(View.GONE);
        } else if (type == RepeatEntity.END_TYPE_ON_DATE) {
            neverSelectIv.setVisibility(View.GONE);
            onDateSelectIv.setVisibility(View.VISIBLE);
            dateTv.setVisibility(View.VISIBLE);
            if (repeatEntity != null && repeatEntity.getEndDate() != null) {
                showEndDate(repeatEntity.getEndDate());
            } else {
                Date date = minDateCalendar.getTime();
                showEndDate(date);
                repeatEntity.setEndDate(date);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repeatEntity = Parcels.unwrap(getArguments().getParcelable("RepeatEntity"));
        minDateCalendar = new GregorianCalendar();
        // Example: a start time of 09:30 on some day becomes 23:59:59.999 of that same day in the
        // device time zone. The picker then still allows the start day itself while blocking
        // earlier days.
        minDateCalendar.setTimeInMillis(getArguments().getLong("extra_schedule_meet_start_time"));
        minDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
        minDateCalendar.set(Calendar.MINUTE, 59);
        minDateCalendar.set(Calendar.SECOND, 59);
        minDateCalendar.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Returns the edited entity under the same RepeatEntity key it arrived with. With no entity,
     * nothing is sent and the screen stays open.
     */
    private void sendResult() {
        if (repeatEntity == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
        intent.putExtras(extras);
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, intent);
    }

    private void showDatePicker() {
        // The dialog opens on today's date rather than the stored end date. setMinDate blocks days
        // before the meeting's start day.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        dpd.setMinDate(minDateCalendar);
        dpd.show(getActivity().getSupportFragmentManager(), TAG);
    }


    private void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isDisplayInPage) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView titleBar) {
                titleBar.setTitle(R.string.End_Repeat);
                titleBar.showLeftButtonAsNormal(R.string.Cancel);
                titleBar.showRightButtonAsBold(R.string.Confirm);
            }
        };
    }

    private void showEndDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        String dateStr = simpleDateFormat.format(date);
        dateTv.setText(dateStr);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // The picker's month is zero-based like Calendar.MONTH, so it is passed through unchanged.
        // Milliseconds are set separately because set(year, ...) keeps the current milliseconds;
        // this gives the same end-of-day form as minDateCalendar.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        showEndDate(calendar.getTime());
        if (repeatEntity != null) {
            repeatEntity.setEndDate(calendar.getTime());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picker restored by the fragment manager under TAG, for example after rotation, gets
        // this fragment set as its listener again. This way a chosen date still reaches onDateSet.
        DatePickerDialog dpd = (DatePickerDialog) getActivity().getSupportFragmentManager().findFragmentByTag(TAG);
        if (dpd != null) dpd.setOnDateSetListener(this);
    }
}
