/*
 * Builds a form for creating or editing a shortcut and returns the result to the target fragment.
 * The form has a name, an icon grid, an activity spinner and a duration spinner, plus availability
 * and call diversion sections that preference flags show or hide. When a "shortcut" parcelable
 * argument is present, the form is prefilled from it. On OK the form is written back into a
 * ShortcutDTO and passed to the target fragment's onActivityResult. The fields selectedActivityId,
 * defaultPresenceIndex and iconSelected are set while the arguments are read, and the listeners
 * consult and change them afterwards.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.ShortcutDuration;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.rx.services.shortcuts.model.AvailabilityStatus;
import com.evrizo.mobile.android.rx.services.shortcuts.model.DiversionMode;
import com.evrizo.mobile.android.rx.services.shortcuts.model.DurationType;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutDTO;
import com.evrizo.mobile.android.ui.ExpandableHeightGridView;
import com.evrizo.mobile.android.ui.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ShortcutEditDialog extends EvrizoDialogFragment {

    /**
     * Null while creating a new shortcut and set from the arguments while editing. The OK handler
     * decides the result code from this field before it replaces a null value with a fresh
     * ShortcutDTO, so it must still be null at that point for a new shortcut.
     */
    private ShortcutDTO shortcut;
    ExpandableHeightGridView iconGrid;
    /**
     * Drawable ids for the grid, in the same order in the light and dark sets. An adapter position
     * therefore means the same icon whichever set is loaded.
     */
    List<Integer> iconIds;
    Spinner activitySpinner;
    Spinner timeSpinner;
    private View okButton;
    private EditText diversionNumberEdit;
    private Spinner availabilitySpinner;
    private Spinner diversionSpinner;
    private View cancelButton;
    private EditText nameEdit;
    /**
     * Holds the stored activity id while the form still shows the stored values. The activity and
     * availability listeners set it to null as soon as the user moves away from them. While it is
     * non-null, the first programmatic selections do not overwrite the stored availability or the
     * activity's dot.
     */
    private String selectedActivityId = null;
    /**
     * Starts true. It becomes false when an edited shortcut's image id, with its colour suffix
     * added, names no drawable. While false, getView checks no cell and OK keeps the stored image
     * id. Any icon click sets it back to true.
     */
    private boolean iconSelected = true;
    /**
     * Availability spinner index of the stored availability. The availability listener compares
     * the first reported position against it, so that the programmatic prefill selection is
     * ignored.
     */
    private int defaultPresenceIndex = 1;

    /**
     * A grid cell that inflates simple_icon_layout into itself. Because it implements Checkable,
     * the grid's single-choice mode can mark it, and the mark is drawn by showing or hiding
     * checked_layout.
     */
    public class CheckableIconLayout extends RelativeLayout implements Checkable{
        private boolean checked = false;

        public CheckableIconLayout(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.simple_icon_layout, this, true);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean checked) {
            // The checked_layout child is visible exactly when the cell is checked.
            this.checked = checked;
            if (!checked) {
                findViewById(R.id.checked_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.checked_layout).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }

    /**
     * Supplies the icon cells and maps a stored image id back to a grid position.
     */
    public class IconGridAdapter extends ArrayAdapter<Integer> {
        public IconGridAdapter(Context context, int simple_icon_layout, List<Integer> iconIds) {
            super(context, simple_icon_layout, iconIds);
        }

        /**
         * Starts at 0. getView marks the cell at this position only while iconSelected is true.
         */
        int checkedPosition = 0;

        /**
         * Adds "_w" when the modal colour is dark and "_b" otherwise, resolves that name to a
         * drawable id and returns the id's index in the adapter. getIdentifier yields 0 for an
         * unknown name, which matches no item, so the method falls back to 0. Example:
         * "ic_shortcut_car" on a dark modal colour becomes ic_shortcut_car_w, which is at index 2.
         */
        public int findIconPosition(String imageId) {
            int id =  getResources().getIdentifier(imageId + (ViewHelper.isDarkColor(getResources().getColor(R.color.modals_color)) ? "_w" : "_b"),
                                            "drawable", getActivity().getPackageName());

            for (int i = 0; i < getCount(); i++) {
                if (id == getItem(i).intValue()) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckableIconLayout view;
            if (convertView == null) {
                view = new CheckableIconLayout(getContext());
            } else {
                view = (CheckableIconLayout) convertView;
            }
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            iconView.setImageDrawable(getResources().getDrawable(getItem(position)));
            // Both conditions must hold, so a shortcut with an unresolvable icon shows no checked
            // cell until the user taps one.
            if (position == checkedPosition && iconSelected) {
                view.setChecked(true);
            }
            return view;
        }
    }

    /**
     * Spinner adapter for the session's activities. Each row shows the activity name with a green
     * dot for an active activity and a red dot otherwise.
     */
    public class ActivitySpinnerAdapter extends ArrayAdapter<UserActivity> {

        public ActivitySpinnerAdapter(Context context, int spinner_custom_selected_layout, Collection<UserActivity> activities) {
            super(context, spinner_custom_selected_layout);
            List<UserActivity> values1 = new LinkedList<>(activities);
            this.addAll(values1);
        }

        /**
         * Linear search by id that falls back to position 0 when no item matches. activityId must
         * be non-null because equals is called on it.
         */
        public int findActivityPosition(String activityId) {
            for (int i = 0; i < getCount(); i++) {
                if (activityId.equals(this.getItem(i).getId())) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Inflates a fresh row when there is no convertView and always for the "NO_ACTIVITY_SET"
         * placeholder. A recycled row would otherwise keep a presence dot that the placeholder
         * branch never clears. The placeholder row gets its name but no dot.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UserActivity a = super.getItem(position);
            View view = convertView;
            if (convertView == null || "NO_ACTIVITY_SET".equals(a.getId())) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
            }
            ((TextView) view.findViewById(R.id.text1)).setText(a.getName());

            if (!"NO_ACTIVITY_SET".equals(a.getId())) {
                if (a.isActive()) {
                    ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green,0,0,0);
                } else {
                    ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red,0,0,0);
                }
            }
            // Converts 10 dp to pixels for the top and bottom padding. Example: at a display
            // density of 2.0 this gives 20 px.
            int in10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            view.setPadding(view.getPaddingLeft(), in10dp, view.getPaddingRight(), in10dp);
            return view;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate
                        (R.layout.spinner_custom_selected_layout, null);
            }

            UserActivity a = super.getItem(pos);
            ((TextView) view.findViewById(R.id.text1)).setText(a.getName());
            if (a.isActive()) {
                ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green,0,0,0);
            } else if (!a.isActive()) {
                ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red,0,0,0);
            }

            view.findViewById(R.id.text2).setVisibility(View.GONE);
            return view;
        }
    }

    /**
     * Checks whether the session's activity list contains this id. The caller uses the answer to
     * decide between preselecting the activity and showing a warning icon. The id must be
     * non-null.
     */
    private boolean hasActivity(String activityId) {
        boolean hasActivity = false;
        ArrayList<UserActivity> activityList = SessionConfigManager.getInstance().getActivityList();
        for (int i = 0; i < activityList.size(); i++) {
            if (activityId.equals(activityList.get(i).getId())) {
                hasActivity = true;
                break;
            }
        }
        return hasActivity;
    }

    /**
     * Position of duration in the time spinner's options, by enum identity comparison. Returns 0,
     * the first option, when it is not among them.
     */
    private int durationPosition(ShortcutDuration duration) {
        int keySelect = 0;
        for (int i = 0; i < timeSpinner.getAdapter().getCount(); i++) {
            if (timeSpinner.getAdapter().getItem(i) == duration) {
                keySelect = i;
                break;
            }
        }
        return keySelect;
    }

    /**
     * Does all of the dialog's setup. It reads the arguments into the shared fields and builds the
     * icon grid and the spinners. It installs the listeners and only then applies the prefill, so
     * the prefill selections pass through those listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shortcut_add_edit, container, false);
        nameEdit = (EditText) rootView.findViewById(R.id.activity_name_value_textview);
        // On DONE, focus moves to schedule_presence_content and the soft keyboard is hidden.
        // Returning false leaves the default editor action handling in place.
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rootView.findViewById(R.id.schedule_presence_content).requestFocus();
                    InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                return false;
            }
        });
        // Present only when editing. The values read here (activity id, presence index and whether
        // the icon resolves) are what the later listeners compare against.
        if (getArguments() != null &&
            getArguments().containsKey("shortcut")) {
            shortcut = getArguments().getParcelable("shortcut");
            selectedActivityId = shortcut.getActivityId();
            if (shortcut.getAvailability() == AvailabilityStatus.Available) {
                // Index into availabilitySpinner that matches the stored availability: 0 is
                // Available and 1 is DoNotDisturb, as this code sets it. If availability is
                // neither, it stays at 1.
                defaultPresenceIndex = 0;
            } else if (shortcut.getAvailability() == AvailabilityStatus.DoNotDisturb) {
                defaultPresenceIndex = 1;
            }
            // Uses the same name-building rule as findIconPosition. An id of 0 means no drawable
            // has that name, so the stored icon cannot be shown and iconSelected turns false.
            int id = getResources().getIdentifier(shortcut.getImageId() +
                    (ViewHelper.isDarkColor(getResources().getColor(R.color.modals_color)) ? "_w" : "_b") ,
                    "drawable", getActivity().getPackageName());
            if (id <= 0) {
                iconSelected = false;
            }

        }
        // Chooses the white (_w) set when the modal colour is dark and the black (_b) set
        // otherwise. The OK handler strips these two-character suffixes again.
        if (ViewHelper.isDarkColor(getResources().getColor(R.color.modals_color))) {
            iconIds = new ArrayList<>();
            iconIds.add(R.drawable.ic_shortcut_big_green_w);
            iconIds.add(R.drawable.ic_shortcut_big_red_w);
            iconIds.add(R.drawable.ic_shortcut_car_w);
            iconIds.add(R.drawable.ic_shortcut_coffee_w);
            iconIds.add(R.drawable.ic_shortcut_home_w);
            iconIds.add(R.drawable.ic_shortcut_office_w);
            iconIds.add(R.drawable.ic_shortcut_pizza_w);
            iconIds.add(R.drawable.ic_shortcut_plane_w);
            iconIds.add(R.drawable.ic_shortcut_watch_w);

        } else {
            iconIds = new ArrayList<>();
            iconIds.add(R.drawable.ic_shortcut_big_green_b);
            iconIds.add(R.drawable.ic_shortcut_big_red_b);
            iconIds.add(R.drawable.ic_shortcut_car_b);
            iconIds.add(R.drawable.ic_shortcut_coffee_b);
            iconIds.add(R.drawable.ic_shortcut_home_b);
            iconIds.add(R.drawable.ic_shortcut_office_b);
            iconIds.add(R.drawable.ic_shortcut_pizza_b);
            iconIds.add(R.drawable.ic_shortcut_plane_b);
            iconIds.add(R.drawable.ic_shortcut_watch_b);
        }


        iconGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.myId);
        final IconGridAdapter iconAdapter = new IconGridAdapter(getActivity(), R.layout.simple_icon_layout, iconIds);

        // Single-choice mode keeps exactly one checked position, and getCheckedItemPosition reads
        // it when OK is pressed.
        iconGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // Runs for user taps and for the posted performItemClick calls that make the initial
        // selection.
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // any click marks an icon as chosen, also for shortcuts stored without one
                iconSelected = true;
                // notifyDataSetChanged then rebuilds the cells through getView, and getView now
                // sees iconSelected set to true.
                if (view instanceof CheckableIconLayout) {
                    ((CheckableIconLayout) view).setChecked(true);
                }
                ((IconGridAdapter) iconGrid.getAdapter()).notifyDataSetChanged();
            }
        });

        iconGrid.setAdapter(iconAdapter);
        iconGrid.setExpanded(true);

        activitySpinner = (Spinner) rootView.findViewById(R.id.activity_spinner);
        ActivitySpinnerAdapter activityAdapter = new ActivitySpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, SessionConfigManager.getInstance().getActivities());
        activityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(activityAdapter);

        timeSpinner = (Spinner) rootView.findViewById(R.id.time_spinner);
        ShortcutDuration[] options;
        // When the next-working-day feature is off, SHORTCUT_NEXT_WORKING_DAY is removed and the
        // other durations keep their enum order. Stored shortcuts of that type then fall back to
        // the first option.
        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeaturePresenceUntilNextWorkingDay, false)) {
            ShortcutDuration[] availableDurations = ShortcutDuration.values();
            ArrayList<ShortcutDuration> tempDurations = new ArrayList<>();
            for (int i = 0; i < availableDurations.length; i++) {
                if (availableDurations[i] != ShortcutDuration.SHORTCUT_NEXT_WORKING_DAY) {
                    tempDurations.add(availableDurations[i]);
                }
            }
            options = new ShortcutDuration[tempDurations.size()];
            tempDurations.toArray(options);
        } else {
            options = ShortcutDuration.values();
        }


        // This only hides the availability views. The spinner still receives listeners and prefill
        // selections, and the OK handler reads it only when the flag is on.
        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureAvailabilityOverride, false)) {
            rootView.findViewById(R.id.availability_header).setVisibility(View.GONE);
            rootView.findViewById(R.id.availability_spinner).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.availability_header).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.availability_spinner).setVisibility(View.VISIBLE);
        }

        // The diversion section is shown or hidden by its own flag, which the OK handler checks
        // again before writing diversion values.
        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureDiversion, false)) {
            rootView.findViewById(R.id.call_diverstion_header).setVisibility(View.GONE);
            rootView.findViewById(R.id.diversion_number_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.call_diverstion_header).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.diversion_number_layout).setVisibility(View.VISIBLE);
        }

        // Both overrides replace the default toString text with getDisplayName. They rely on the
        // item layouts being TextViews, because of the casts.
        ArrayAdapter<ShortcutDuration> spinnerDurationAdapter =
                new ArrayAdapter<ShortcutDuration>(getActivity(), R.layout.modal_view_spinner_item, options) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setText(getItem(position).getDisplayName(getActivity()));
                        return v;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setText(getItem(position).getDisplayName(getActivity()));

                        return v;
                    }
                };
        spinnerDurationAdapter.setDropDownViewResource(R.layout.modal_view_spinner_dropdown_item);
        timeSpinner.setAdapter(spinnerDurationAdapter);

        okButton = rootView.findViewById(R.id.ok_button);
        cancelButton = rootView.findViewById(R.id.cancel_button);

        // Copies the form into the shortcut, dismisses the dialog and calls the target fragment
        // directly with the request code, result 3 or 4, and an Intent holding the shortcut under
        // "shortcut".
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // result code: 3 for a new shortcut, 4 for an edited one
                int result;
                if (shortcut == null) {
                    result = 3;
                    shortcut = new ShortcutDTO();
                } else {
                    result = 4;
                }
                shortcut.setShortcutName(((EditText) rootView.findViewById(R.id.activity_name_value_textview)).getText().toString());
                // Maps each duration option to a DurationType and, for the Minutes type, a minute
                // count. Example: SHORTCUT_90_MIN gives Minutes with 90. NoEndTime and
                // UntilNextWorkingDay leave durationMinutes as it was.
                switch ((ShortcutDuration) timeSpinner.getSelectedItem()) {
                    case SHORTCUT_NO_END_TIME:
                        shortcut.setDurationType(DurationType.NoEndTime);
                        break;
                    case SHORTCUT_30_MIN:
                        shortcut.setDurationType(DurationType.Minutes);
                        shortcut.setDurationMinutes(30);
                        break;
                    case SHORTCUT_15_MIN:
                        shortcut.setDurationType(DurationType.Minutes);
                        shortcut.setDurationMinutes(15);
                        break;
                    case SHORTCUT_45_MIN:
                        shortcut.setDurationType(DurationType.Minutes);
                        shortcut.setDurationMinutes(45);
                        break;
                    case SHORTCUT_1_HRS:
                        shortcut.setDurationType(DurationType.Minutes);
                        shortcut.setDurationMinutes(60);
                        break;
                    case SHORTCUT_90_MIN:
                        shortcut.setDurationType(DurationType.Minutes);
                        shortcut.setDurationMinutes(90);
                        break;
                    case SHORTCUT_2_HRS:
                        shortcut.setDurationType(DurationType.Minutes);
                        shortcut.setDurationMinutes(120);
                        break;
                    case SHORTCUT_4_HRS:
                        shortcut.setDurationType(DurationType.Minutes);
                        shortcut.setDurationMinutes(240);
                        break;
                    case SHORTCUT_8_HRS:
                        shortcut.setDurationType(DurationType.Minutes);
                        shortcut.setDurationMinutes(480);
                        break;
                    case SHORTCUT_24_HRS:
                        shortcut.setDurationType(DurationType.Minutes);
                        shortcut.setDurationMinutes(1440);
                        break;
                    case SHORTCUT_NEXT_WORKING_DAY:
                        shortcut.setDurationType(DurationType.UntilNextWorkingDay);
                        break;
                    default:
                        shortcut.setDurationType(DurationType.NoEndTime);
                        break;
                }

                // The activity id changes only when the spinner has a selected item. Otherwise the
                // stored id is kept.
                UserActivity selectedActivity = (UserActivity) activitySpinner.getSelectedItem();
                if (selectedActivity != null) {
                    shortcut.setActivityId(selectedActivity.getId());
                }

                // Turns the checked icon back into a stored id by dropping the two-character
                // colour suffix. Example: ic_shortcut_home_b becomes ic_shortcut_home. When
                // iconSelected is false, the stored id is left as it was.
                if (iconSelected) {
                    String imageName = getResources().getResourceEntryName(((IconGridAdapter) (iconGrid.getAdapter()))
                            .getItem(iconGrid.getCheckedItemPosition()));
                    String imageId = imageName.substring(0, imageName.length() - 2);
                    shortcut.setImageId(imageId);
                }

                // Diversion spinner positions map to modes: 0 is DoNotChangeDiversion, 1 is
                // ClearDiversion and 2 is SetDiversion. Only SetDiversion keeps the typed number;
                // the other modes store an empty number.
                if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureDiversion, false)) {
                    if (diversionSpinner.getSelectedItemPosition() == 0) {
                        shortcut.setDiversionMode(DiversionMode.DoNotChangeDiversion);
                        shortcut.setDiversionPhoneNumber("");
                    } else if (diversionSpinner.getSelectedItemPosition() == 1) {
                        shortcut.setDiversionMode(DiversionMode.ClearDiversion);
                        shortcut.setDiversionPhoneNumber("");
                    } else if (diversionSpinner.getSelectedItemPosition() == 2) {
                        shortcut.setDiversionMode(DiversionMode.SetDiversion);
                        shortcut.setDiversionPhoneNumber(diversionNumberEdit.getText().toString());
                    }
                }

                // Position 0 stores Available and position 1 stores DoNotDisturb. Any other
                // position leaves the stored availability unchanged.
                if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureAvailabilityOverride, false)) {
                    if (availabilitySpinner.getSelectedItemPosition() == 0) {
                        shortcut.setAvailability(AvailabilityStatus.Available);
                    } else if (availabilitySpinner.getSelectedItemPosition() == 1) {
                        shortcut.setAvailability(AvailabilityStatus.DoNotDisturb);
                    }
                }

                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putParcelable("shortcut", shortcut);
                i.putExtras(b);

                // The dialog is dismissed before the result is delivered, and the target fragment
                // must have been set by the caller.
                dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), result, i);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Runs only once the spinner shows a view. When the chosen activity differs from the
        // stored one, the stored id is cleared and availability follows the activity, with active
        // giving 0 (Available) and inactive giving 1. The prefill's own selection of the stored
        // activity matches the id, so the stored availability is kept.
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (activitySpinner.getSelectedView() != null) {
                    UserActivity a = activityAdapter.getItem(position);
                    if (!TextUtils.equals(selectedActivityId, a.getId())) {

                        selectedActivityId = null;
                        if (a != null) {
                            if (a.isActive()) {
                                availabilitySpinner.setSelection(0);
                            } else {
                                availabilitySpinner.setSelection(1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        diversionSpinner = (Spinner) rootView.findViewById(R.id.diversion_options_spinner);

        // Recolours the dot on the activity spinner's shown row to match the chosen availability.
        // Example: when editing a DoNotDisturb shortcut, defaultPresenceIndex is 1, so the
        // prefill's setSelection(1) is ignored while the stored id is held. A later choice of 0
        // turns the dot green and clears the id.
        availabilitySpinner = (Spinner) rootView.findViewById(R.id.availability_spinner);
        availabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (activitySpinner != null &&
                    activitySpinner.getSelectedView() != null &&
                    (selectedActivityId == null || position != defaultPresenceIndex)) {

                    selectedActivityId = null;
                    TextView tv = (TextView) activitySpinner.getSelectedView().findViewById(R.id.text1);
                    if (position == 0) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                    } else if (position == 1) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        diversionNumberEdit = ((EditText) rootView.findViewById(R.id.diversion_number_edittext));

        // Positions 0 and 1 hide and disable the number field and enable OK. Position 2 shows and
        // focuses the field, and OK is enabled only if its current text passes isPhoneNumber. A
        // disabled OK button is dimmed to half alpha.
        diversionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    diversionNumberEdit.setEnabled(false);
                    diversionNumberEdit.setVisibility(View.GONE);
                    okButton.setEnabled(true);
                    okButton.setAlpha(1.0f);
                } else if (position == 1) {
                    diversionNumberEdit.setEnabled(false);
                    diversionNumberEdit.setVisibility(View.GONE);
                    okButton.setEnabled(true);
                    okButton.setAlpha(1.0f);
                } else if (position == 2) {
                    diversionNumberEdit.setEnabled(true);
                    diversionNumberEdit.setVisibility(View.VISIBLE);
                    diversionNumberEdit.requestFocus();

                    if (EvrizoUtils.isPhoneNumber(diversionNumberEdit.getText().toString())) {
                        okButton.setEnabled(true);
                        okButton.setAlpha(1.0f);
                    } else {
                        okButton.setEnabled(false);
                        okButton.setAlpha(0.5f);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Prefills the form for editing. The spinner selections made here reach the listeners
        // installed above.
        if (shortcut != null) {
            ((TextView) rootView.findViewById(R.id.add_scheduled_presence_title)).setText(R.string.edit_shortcut);
            ((EditText) rootView.findViewById(R.id.activity_name_value_textview)).setText(shortcut.getName());
            // A stored activity missing from the session list puts a warning icon on the label,
            // and the spinner keeps its first item.
            if (!hasActivity(shortcut.getActivityId())) {
                ((TextView) rootView.findViewById(R.id.activity_textview))
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_s_content_warning, 0);
            } else {
                activitySpinner.setSelection(activityAdapter.findActivityPosition(shortcut.getActivityId()));
            }
            if (shortcut.getDurationType() == DurationType.Minutes) {
                // The minutes are cast to int before fromMinutes looks up the matching option.
                ShortcutDuration duration = ShortcutDuration.fromMinutes((int) shortcut.getDurationMinutes());
                // If fromMinutes gives a value missing from options, or null, the first option is
                // chosen.
                timeSpinner.setSelection(durationPosition(duration));
            } else if (shortcut.getDurationType() == DurationType.UntilNextWorkingDay) {
                // Looks up next working day in options. If the feature flag leaves it out, the
                // first option is chosen.
                timeSpinner.setSelection(durationPosition(ShortcutDuration.SHORTCUT_NEXT_WORKING_DAY));
            } else if (shortcut.getDurationType() == DurationType.NoEndTime) {
                // Both NoEndTime and any other duration type select the first option.
                timeSpinner.setSelection(0);
            } else {
                timeSpinner.setSelection(0);
            }

            // The click is posted so that it runs after the grid has created its children. It then
            // goes through the item-click listener and the single-choice state, just as a tap
            // would.
            if (iconSelected) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        iconGrid.performItemClick(
                                (CheckableIconLayout) iconGrid.getChildAt(iconAdapter.findIconPosition(shortcut.getImageId())),
                                iconAdapter.findIconPosition(shortcut.getImageId()),
                                0);
                    }
                });
            }

            // Only Available and DoNotDisturb move the spinner. Any other availability keeps the
            // spinner's default selection.
            switch (shortcut.getAvailability()) {
                case Available:
                    availabilitySpinner.setSelection(0);
                    break;
                case DoNotDisturb:
                    availabilitySpinner.setSelection(1);
                    break;
            }

            String phoneNumber = shortcut.getDiversionPhoneNumber();
            DiversionMode mode = shortcut.getDiversionMode();

            // The phone number is restored only for SetDiversion. The position-2 listener then
            // checks that text to decide whether OK is enabled.
            switch (mode) {
                case DoNotChangeDiversion:
                    diversionSpinner.setSelection(0);
                    break;
                case ClearDiversion:
                    diversionSpinner.setSelection(1);
                    break;
                case SetDiversion:
                    diversionSpinner.setSelection(2);
                    diversionNumberEdit.setText(phoneNumber);
                    break;
            }
        } else {
            ((TextView) rootView.findViewById(R.id.add_scheduled_presence_title)).setText(R.string.new_shortcut);
            // A new shortcut starts with the first icon checked, through the same posted click
            // used for editing.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    iconGrid.performItemClick(
                        (CheckableIconLayout) iconGrid.getChildAt(0), 0, 0);
                }
            });
        }
        // Added after the prefill's setText, so that call does not trigger this watcher. After
        // that, every edit enables OK only when the text passes isPhoneNumber.
        diversionNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (EvrizoUtils.isPhoneNumber(s.toString())) {
                    okButton.setEnabled(true);
                    okButton.setAlpha(1.0f);
                } else {
                    okButton.setEnabled(false);
                    okButton.setAlpha(0.5f);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }
}
