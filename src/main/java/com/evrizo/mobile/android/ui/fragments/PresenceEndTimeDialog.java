/*
 * Shows a dialog that sets when a presence activity ends (at a chosen date and time, until the
 * next workday, or never), together with the activity, the availability and call diversion.
 * onCreateView reads the starting values from the arguments Bundle and seeds the date and time
 * pickers from expiryCalendar. The pickers' listeners then write back into expiryCalendar, and the
 * OK handler reads it. On OK every choice is packed into Intent extras and passed to the target
 * fragment's onActivityResult with result code 1; Cancel sends an empty Intent with code 2.
 * PreferenceStore feature flags decide which sections are visible and which extras OK writes.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.UserActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

public class PresenceEndTimeDialog extends EvrizoDialogFragment {

    /**
     * The chosen end moment. The date listener writes only year, month and day, and the time
     * listener writes only hour, minute and second, so the two pickers can edit it in either
     * order.
     */
    private Calendar expiryCalendar = null;
    private TextView endTimeView;
    private TextView endDateView;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Raw expiry string from the arguments; empty or "never" is treated as no end time.
     */
    String expiryTime = null;

    private String activityId = null;
    /**
     * Defaults to true when the arguments carry no "availability". It sets the availability
     * spinner's starting position and is the baseline the availability listener compares against.
     */
    private boolean available = true;

    private String diversionNumber = null;

    private boolean contactsPresence = false;

    // Radio buttons
    private RadioButton endTimeRadio;
    private RadioButton untilNextWorkdayRadio;
    private RadioButton neverEndsRadio;
    private View okButton;
    private View cancelButton;

    // Spinners
    private Spinner activitySpinner;
    private Spinner availabilitySpinner;
    private Spinner diversionSpinner;
    private EditText diversionNumberEdit;

    /**
     * Builds and wires the whole dialog. Radio state is set before the radio listeners are
     * attached, so those first setChecked calls run no listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Initialize view
        final View v = inflater.inflate(R.layout.set_presence_end_time_layout, container, false);

        untilNextWorkdayRadio = v.findViewById(R.id.until_next_workday_checkbox);
        neverEndsRadio = v.findViewById(R.id.activity_never_ends_checkbox);
        endTimeRadio = v.findViewById(R.id.activity_set_end_time_checkbox);
        okButton = v.findViewById(R.id.ok_button);
        cancelButton = v.findViewById(R.id.cancel_button);

        endDateView = v.findViewById(R.id.end_date_spinner);
        endTimeView = v.findViewById(R.id.end_time_spinner);

        // A throwaway EditText supplies the theme's default text color, which is copied onto the
        // date and time labels.
        EditText editText = new EditText(getActivity());
        endDateView.setTextColor(editText.getTextColors().getDefaultColor());
        endTimeView.setTextColor(editText.getTextColors().getDefaultColor());

        // Parse expiration time if exists in arguments
        final Bundle arguments = getArguments();
        // getArguments() must return a Bundle; with no arguments this call throws
        // NullPointerException.
        expiryTime = arguments.getString("expiry_time");
        contactsPresence = arguments.getBoolean("contacts_presence", false);
        if (arguments.containsKey("activity_id"))
        {
            activityId = arguments.getString("activity_id");
        }
        if (arguments.containsKey("availability"))
        {
            available = arguments.getBoolean("availability");
        }
        if (arguments.containsKey("diversion_number"))
        {
            diversionNumber = arguments.getString("diversion_number");
        }

        // Check expiry time from string stored arguments
        if (TextUtils.isEmpty(expiryTime) || "never".equals(expiryTime)) {
            endTimeRadio.setChecked(false);
            untilNextWorkdayRadio.setChecked(false);
            neverEndsRadio.setChecked(true);
        } else {
            Date date = EvrizoUtils.parseIsoDate(expiryTime);
            expiryCalendar = Calendar.getInstance();
            expiryCalendar.setTime(date);

            endTimeRadio.setChecked(true);
            untilNextWorkdayRadio.setChecked(false);
            neverEndsRadio.setChecked(false);
        }

        // Default end: round up to the next half hour, zero the seconds, then add 5 minutes if
        // that is under 300 seconds away. At 10:27:40 the rounding gives 10:30:40, zeroing gives
        // 10:30:00, and the diff of about 140 s adds 5 minutes for 10:35. At 10:10 the result
        // stays 10:30.
        if (expiryCalendar == null) {
            expiryCalendar = Calendar.getInstance();
            roundUpToHalfHour(expiryCalendar);
            expiryCalendar.set(Calendar.SECOND, 0);
            long diff = (expiryCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000;
            if (diff < 300) { //5 minutes
                expiryCalendar.add(Calendar.MINUTE, 5);
            }
        }

        // Each picker is created once here. The date picker is re-initialized and the time
        // picker's start time is reset on every tap, so each reopens at the current
        // expiryCalendar.
        datePickerDialog = DatePickerDialog.newInstance(dateSetListener, expiryCalendar.get(Calendar.YEAR), expiryCalendar.get(Calendar.MONTH), expiryCalendar.get(Calendar.DAY_OF_MONTH));

        timePickerDialog = TimePickerDialog.newInstance(timeSetListener, expiryCalendar.get(Calendar.HOUR_OF_DAY), expiryCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));

        // Setup listeners
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selected_option takes the value of whichever radio is checked. Only
                // "set_end_time" adds expiry_time (ISO-formatted expiryCalendar) and
                // expiry_time_changed. With no radio checked, no option is written.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                if(PresenceEndTimeDialog.this.untilNextWorkdayRadio.isChecked()){
                    bundle.putString("selected_option","until_next");
                }else if (PresenceEndTimeDialog.this.neverEndsRadio.isChecked()) {
                    bundle.putString("selected_option","never");
                }else if (PresenceEndTimeDialog.this.endTimeRadio.isChecked()) {
                    bundle.putString("selected_option","set_end_time");
                    bundle.putBoolean("expiry_time_changed", true);
                    bundle.putString("expiry_time", EvrizoUtils.formatIso(expiryCalendar.getTime()));
                }

                // Availability is sent only while the override feature is on. Position 0 sends
                // true, position 1 sends false, and any other position sends nothing.
                if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureAvailabilityOverride, false) && availabilitySpinner != null)
                {
                    if (availabilitySpinner.getSelectedItemPosition() == 0)
                    {
                        bundle.putBoolean("availability", true);
                    }
                    else if (availabilitySpinner.getSelectedItemPosition() == 1)
                    {
                        bundle.putBoolean("availability", false);
                    }
                }

                // diversion_option is the raw spinner position. Only position 2 adds the typed
                // number.
                if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureDiversion, false))
                {
                    bundle.putInt("diversion_option", diversionSpinner.getSelectedItemPosition());
                    if(diversionSpinner.getSelectedItemPosition() == 2)
                    {
                        bundle.putString("diversion_number", diversionNumberEdit.getText().toString());
                    }
                }

                // The activity comes from the spinner's current selection, not from the activityId
                // field, which the listeners may have cleared.
                UserActivity activity = getSelectedActivity();
                if (activity != null)
                {
                    bundle.putString("activity_id", activity.getId());
                }

                intent.putExtras(bundle);
                // The caller must have set a target fragment; getTargetFragment() returning null
                // would throw here after the dialog is already dismissed.
                dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                dismiss();
                // Cancel returns an Intent with no extras and result code 2.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 2, intent);
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// Tapping the time label also selects the end-time option, since a chosen time
            	// only counts under that option.
            	endTimeRadio.setChecked(true);
                untilNextWorkdayRadio.setChecked(false);
                neverEndsRadio.setChecked(false);
                
                if (expiryCalendar == null) {
                    expiryCalendar = Calendar.getInstance();
                }
                timePickerDialog.setStartTime(expiryCalendar.get(Calendar.HOUR_OF_DAY), expiryCalendar.get(Calendar.MINUTE));
                timePickerDialog.show(getActivity().getSupportFragmentManager(), "end_time");
            }
        });
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	endTimeRadio.setChecked(true);
                untilNextWorkdayRadio.setChecked(false);
                neverEndsRadio.setChecked(false);

                if (expiryCalendar == null) {
                    expiryCalendar = Calendar.getInstance();
                }
                // initialize re-seeds the date picker with the listener and the current year,
                // month and day, so it reopens on the last chosen date.
                datePickerDialog.initialize(dateSetListener, expiryCalendar.get(Calendar.YEAR), expiryCalendar.get(Calendar.MONTH), expiryCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "end_date");
            }
        });
        // Both labels follow the device locale: the time in its time format, and the date as an
        // abbreviated weekday, a comma, then the medium date format.
        endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(expiryCalendar.getTime()));
        endDateView.setText(DateFormat.format("EEE", expiryCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(expiryCalendar.getTime()));

        // Each row forwards taps to its radio through performClick, which toggles it and fires the
        // change listeners below.
        v.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endTimeRadio.performClick();
            }
        });

        v.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                untilNextWorkdayRadio.performClick();
            }
        });

        v.findViewById(R.id.RadioLayout3).setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     neverEndsRadio.performClick();
                    }
                });

        // These three listeners keep the options mutually exclusive by hand: checking any one
        // unchecks the other two.
        endTimeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // Uncheck other radio button if this is checked
                    untilNextWorkdayRadio.setChecked(false);
                    neverEndsRadio.setChecked(false);
                }
            }
        });
        untilNextWorkdayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // Uncheck other radio button if this is checked
                    endTimeRadio.setChecked(false);
                    neverEndsRadio.setChecked(false);
                }
            }
        });
        neverEndsRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                    if (isChecked)
                    {
                        // Uncheck other radio button if this is checked
                        untilNextWorkdayRadio.setChecked(false);
                        endTimeRadio.setChecked(false);
                    }
            }
        });

        // Feature flags show or hide the next-workday row and the availability and diversion
        // sections.
        if(!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeaturePresenceUntilNextWorkingDay, false))
    	{
            v.findViewById(R.id.RadioLayout2).setVisibility(View.GONE);
        }
    	else
    	{
            v.findViewById(R.id.RadioLayout2).setVisibility(View.VISIBLE);
        }

    	// Availability override feature
    	if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureAvailabilityOverride, false))
        {
            v.findViewById(R.id.availability_header).setVisibility(View.GONE);
            v.findViewById(R.id.availability_layout).setVisibility(View.GONE);
        }
        else
        {
            v.findViewById(R.id.availability_header).setVisibility(View.VISIBLE);
            v.findViewById(R.id.availability_layout).setVisibility(View.VISIBLE);
        }

        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureDiversion, false))
        {
            v.findViewById(R.id.call_diverstion_header).setVisibility(View.GONE);
            v.findViewById(R.id.diversion_number_layout).setVisibility(View.GONE);
        }
        else
        {
            v.findViewById(R.id.call_diverstion_header).setVisibility(View.VISIBLE);
            v.findViewById(R.id.diversion_number_layout).setVisibility(View.VISIBLE);
        }

        diversionSpinner = (Spinner)v.findViewById(R.id.diversion_options_spinner);
        availabilitySpinner = (Spinner)v.findViewById(R.id.availability_spinner);
        activitySpinner = v.findViewById(R.id.activity_spinner);
        // Lists the activities from SessionConfigManager. When the passed activityId is not found,
        // positionOfActivity falls back to position 0.
        ActivityAdapter spinnerAdapter = new ActivityAdapter(getActivity(), android.R.layout.simple_spinner_item, SessionConfigManager.getInstance().getActivities());
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(spinnerAdapter);

        if (!TextUtils.isEmpty(activityId))
        {
        	activitySpinner.setSelection(spinnerAdapter.positionOfActivity(activityId));
        }

        // When the user picks an activity other than the passed one, activityId is cleared and the
        // availability spinner follows it: active selects 0, inactive selects 1. That setSelection
        // can in turn fire the availability listener, which then sees activityId as null.
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
                // Skips callbacks that arrive before the spinner has laid out a selected view.
                if (activitySpinner.getSelectedView() != null)
                {
                    UserActivity activity = (UserActivity)activitySpinner.getAdapter().getItem(position);

                    if (!TextUtils.equals(activityId, activity.getId()))
                    {
                        activityId = null; // Override activity selection, set to null

                        // Update availability spinner
                        if (activity != null)
                        {
                            if (activity.isActive())
                            {
                                availabilitySpinner.setSelection(0);
                            }
                            else
                            {
                                availabilitySpinner.setSelection(1);
                            }
                        }
                    }
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
            }
        });
        // Marks an override when activityId is already cleared or the chosen position differs from
        // the passed availability. The selected activity's icon is then recolored: green for 0,
        // red for 1. For example, with available false (baseline 1) and an activityId set, picking
        // 0 clears activityId and shows green.
        availabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
                if (activitySpinner == null || activitySpinner.getSelectedView() == null)
                {
                    return;
                }

                boolean activityOverride = false;
                int availabilitySelection = 0;
                // The comparison value is the passed-in availability's position (available gives
                // 0), so any other position, or a cleared activityId, counts as an override.
                if (available)
                {
                    availabilitySelection = 0;
                }
                else
                {
                    availabilitySelection = 1;
                }

                if (activityId == null || position != availabilitySelection)
                {
                    activityId = null; // Override activity selection, set to null
                    activityOverride = true;
                }

                if (activityOverride)
                {
                    // Update activity spinner item color
                    TextView text = (TextView) activitySpinner.getSelectedView().findViewById(R.id.text1);

                    if (position == 0)
                    {
                        text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                    }
                    else if (position == 1)
                    {
                        text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                    }
                }
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
            }
        });
        // Positions 0 and 1 hide the number field and enable OK. Position 2 shows the field and
        // enables OK only if its current text passes isPhoneNumber; otherwise OK is dimmed to half
        // alpha.
        diversionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (position == 0)
                {
                    diversionNumberEdit.setEnabled(false);
                    diversionNumberEdit.setVisibility(View.GONE);
                    okButton.setEnabled(true);
                    okButton.setAlpha(1.0f);
                }
                else if (position == 1)
                {
                    diversionNumberEdit.setEnabled(false);
                    diversionNumberEdit.setVisibility(View.GONE);
                    okButton.setEnabled(true);
                    okButton.setAlpha(1.0f);
                }
                else if (position == 2)
                {
                    diversionNumberEdit.setEnabled(true);
                    diversionNumberEdit.setVisibility(View.VISIBLE);
                    if (EvrizoUtils.isPhoneNumber(diversionNumberEdit.getText().toString()))
                    {
                        okButton.setEnabled(true);
                        okButton.setAlpha(1.0f);
                    }
                    else
                    {
                        okButton.setEnabled(false);
                        okButton.setAlpha(0.5f);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Sets the starting availability from the passed flag; 0 means available.
        if (this.available)
        {
            availabilitySpinner.setSelection(0);
        }
        else
        {
            availabilitySpinner.setSelection(1);
        }

        // Diversion options
        diversionNumberEdit = (EditText) v.findViewById(R.id.diversion_number_edittext);
        // A passed diversion number selects position 2 and pre-fills the field. The text is set
        // before the watcher is added, so the watcher does not run on it.
        if (!TextUtils.isEmpty(diversionNumber))
        {
            diversionSpinner.setSelection(2);
            diversionNumberEdit.setText(diversionNumber);
        }
        else
        {
            diversionSpinner.setSelection(0);
        }

        // Re-checks the number after every edit, enabling OK only for text that passes
        // isPhoneNumber.
        diversionNumberEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if (EvrizoUtils.isPhoneNumber(editable.toString()))
                {
                    okButton.setEnabled(true);
                    okButton.setAlpha(1.0f);
                }
                else
                {
                    okButton.setEnabled(false);
                    okButton.setAlpha(0.5f);
                }
            }
        });

        // For contacts presence the diversion section is hidden even when the diversion feature
        // flag showed it above.
        if(contactsPresence)
        {
            v.findViewById(R.id.diversion_number_layout).setVisibility(View.GONE);
            v.findViewById(R.id.call_diverstion_header).setVisibility(View.GONE);
        }

        // Both pickers take the dark or light theme from isBackgroundDark.
        if (EvrizoUtils.isBackgroundDark(getActivity())) {
            datePickerDialog.setThemeDark(true);
            timePickerDialog.setThemeDark(true);
        }
        else {
            datePickerDialog.setThemeDark(false);
            timePickerDialog.setThemeDark(false);
        }

        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog; the window animation is
        // then skipped.
        if (getDialog() == null)
            return;
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    /**
     * Adds 30 minus (minute mod 30). Minute 0 or 30 therefore gains a full 30 (10:30 becomes
     * 11:00), and 17 gains 13. The same calendar is mutated and returned.
     */
    private Calendar roundUpToHalfHour(Calendar calendar) {
        calendar.add(Calendar.MINUTE, (30 - calendar.get(Calendar.MINUTE) % 30));
        return calendar;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog dialog, int year,
                                              int month, int day) {
            if (expiryCalendar == null) {
                expiryCalendar = Calendar.getInstance();
            }
            // Only the date fields change; hour and minute keep their earlier values. month is the
            // zero-based Calendar month.
            expiryCalendar.set(year, month, day);
            endDateView.setText(DateFormat.format("EEE", expiryCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(expiryCalendar.getTime()));

            Utils.getPulseAnimator(PresenceEndTimeDialog.this.endDateView, 0.95f, 1.05f).start();

        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener(){

		@Override
		public void onTimeSet(TimePickerDialog view,
				int hourOfDay, int minute, int second) {
            if (expiryCalendar == null) {
                expiryCalendar = Calendar.getInstance();
            }
            // Seconds are zeroed and the picker's second argument is not used.
            expiryCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            expiryCalendar.set(Calendar.MINUTE, minute);
            expiryCalendar.set(Calendar.SECOND, 0);
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(expiryCalendar.getTime()));

			Utils.getPulseAnimator(PresenceEndTimeDialog.this.endTimeView, 0.95f, 1.05f).start();
		}
    	
    };

    /**
     * Keeps its own ArrayList copy besides the ArrayAdapter's internal list. getItem reads the
     * copy, while getView and getDropDownView read super.getItem. Both are filled from the same
     * collection in its iteration order.
     */
    public class ActivityAdapter extends ArrayAdapter<UserActivity>
    {
        private ArrayList<UserActivity> activities;

        public ActivityAdapter(Context context, int resource, Collection<UserActivity> acts)
        {
            super(context, resource);

            activities = new ArrayList<UserActivity>(acts);
            addAll(new LinkedList<UserActivity>(acts));
        }

        @Override
        public UserActivity getItem(int position)
        {
            // Returns null for an empty adapter instead of indexing the empty list.
            if (getCount() > 0)
            {
                return activities.get(position);
            }

            return null;
        }

        /**
         * Returns the first index whose activity id equals id, or 0 when none matches. id must be
         * non-null.
         */
        public int positionOfActivity(String id)
        {
            for (int i = 0; i < this.getCount(); i++)
            {
                if (id.equals(getItem(i).getId()))
                {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {

            final UserActivity activity = super.getItem(position);
            final View view;
            // The "NO_ACTIVITY_SET" entry always gets a freshly inflated view, because its branch
            // below sets no icon and a recycled view could still show a status icon.
            if (convertView == null || "NO_ACTIVITY_SET".equals(activity.getId()))
            {
                view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
            }
            else
            {
                view = convertView;
            }

            ((TextView) view.findViewById(R.id.text1)).setText(activity.getName());

            if (!"NO_ACTIVITY_SET".equals(activity.getId()))
            {
                if (activity.isActive())
                {
                    ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                }
                else
                {
                    ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }
            }

            // Converts 10 dp to pixels for the top and bottom padding of each drop-down row.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            view.setPadding(view.getPaddingLeft(), height, view.getPaddingRight(), height);
            return view;
        }

        /**
         * Renders the collapsed spinner item. It shows a green icon for active and red otherwise,
         * and hides the second text line.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            final View view;
            if (convertView == null)
            {
                view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
            }
            else
            {
                view = convertView;
            }

            final UserActivity activity = super.getItem(position);
            ((TextView) view.findViewById(R.id.text1)).setText(activity.getName());
            if (activity.isActive())
            {
                ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
            }
            else if (!activity.isActive())
            {
                ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
            }
            view.findViewById(R.id.text2).setVisibility(View.GONE);

            return view;
        }
    }

    /**
     * Returns null when the spinner is missing or empty, so OK then omits activity_id.
     */
    private UserActivity getSelectedActivity()
    {
        if (activitySpinner != null && activitySpinner.getCount() > 0)
        {
            return (UserActivity)activitySpinner.getSelectedItem();
        }
        return null;
    }
}
