/*
 * Dialog for adding or editing a phone diversion on a UserActivity. With an "activity" argument it
 * edits that one activity and shows its phone and a delete button. Otherwise the spinner lists
 * SessionConfigManager's activities, dropping those that already have a phone when the fragment
 * has no arguments. OK, cancel and delete each change the chosen object through setPhone where
 * needed, then call the target fragment's onActivityResult with result code 0 and an empty Intent,
 * and dismiss. The OK button is enabled only while the input passes EvrizoUtils.isPhoneNumber.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.UserActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class UserActivityDialogFragment extends EvrizoDialogFragment {

    private View okButton;
    private View cancelButton;
    private ImageButton deleteButton;
    /**
     * Package-private fields set in onCreateView and read by the click listeners, which only fire
     * after they are assigned.
     */
    Spinner spinner;
    EditText valueInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View rootView = inflater.inflate(R.layout.activity_diversion_add_edit, container, false);
        okButton = rootView.findViewById(R.id.ok_button);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is written onto the selected object itself; the Intent passed back is
                // empty, so the result carries no data.
                UserActivity activity = (UserActivity) spinner.getSelectedItem();
                if (activity != null) {
                    // Empty input clears the phone with null rather than storing an empty string.
                    if (TextUtils.isEmpty(valueInput.getText())) {
                        activity.setPhone(null);
                    } else {
                        activity.setPhone(valueInput.getText().toString());
                    }
                    // With no selection the target is not called, but the dialog still closes.
                    UserActivityDialogFragment.this.getTargetFragment()
                            .onActivityResult(UserActivityDialogFragment.this.getTargetRequestCode(), 0, new Intent());
                }
                UserActivityDialogFragment.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports the same result code 0 as OK, so the code alone does not tell the
                // two apart.
                UserActivityDialogFragment.this.getTargetFragment()
                        .onActivityResult(UserActivityDialogFragment.this.getTargetRequestCode(), 0, new Intent());
                UserActivityDialogFragment.this.dismiss();
            }
        });
        deleteButton = rootView.findViewById(R.id.delete_button);
        spinner = rootView.findViewById(R.id.activity_spinner);
        valueInput = rootView.findViewById(R.id.activity_diversion_value);

        if (getArguments() != null && getArguments().containsKey("activity")) {
            // In edit mode the spinner holds only the passed activity, so it cannot be switched to
            // another one.
            UserActivity activity = getArguments().getParcelable("activity");
            ArrayList<UserActivity> activities = new ArrayList<>();
            activities.add(activity);
            ArrayAdapter<UserActivity> adapter = new UserActivityAdapter(getActivity(), android.R.layout.simple_spinner_item, activities);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            valueInput.setText(activity.getPhone());
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete clears the phone on the passed object, then reports and closes the
                    // same way as OK.
                    activity.setPhone(null);
                    UserActivityDialogFragment.this.getTargetFragment()
                            .onActivityResult(UserActivityDialogFragment.this.getTargetRequestCode(), 0, new Intent());
                    UserActivityDialogFragment.this.dismiss();
                }
            });
        } else {
            // In add mode the spinner lists the session's activities, filtered by the adapter's
            // constructor.
            Collection<UserActivity> activities = SessionConfigManager.getInstance().getActivityList();
            ArrayAdapter<UserActivity> adapter = new UserActivityAdapter(getActivity(), android.R.layout.simple_spinner_item, activities);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            deleteButton.setVisibility(View.GONE);
        }
        // Rechecked after every edit: OK is enabled at full alpha when EvrizoUtils accepts the
        // text as a phone number, and otherwise disabled at half alpha.
        valueInput.addTextChangedListener(new TextWatcher() {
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
        // The same check runs once for the starting text, so in edit mode an existing accepted
        // number leaves OK enabled from the start.
        if (EvrizoUtils.isPhoneNumber(valueInput.getText().toString())) {
            okButton.setEnabled(true);
            okButton.setAlpha(1.0f);
        } else {
            okButton.setEnabled(false);
            okButton.setAlpha(0.5f);
        }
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

    /**
     * Spinner adapter that draws each activity's name with a green or red presence icon chosen by
     * isActive.
     */
    public class UserActivityAdapter extends ArrayAdapter<UserActivity> {
        public UserActivityAdapter(Context context, int resource, Collection<UserActivity> objects) {
            // super is called without the list so the items can be filtered first and added
            // afterwards.
            super(context, resource);
            // when adding a new entry, activities that already have a diversion are left out
            if (getArguments() == null) {
                ArrayList<UserActivity> divertedActivities = new ArrayList<>();
                for (UserActivity activity : objects) {
                    if (activity.hasPhone()) {
                        divertedActivities.add(activity);
                    }
                }
                for (int i = 0; i < divertedActivities.size(); i++) {
                    objects.remove(divertedActivities.get(i));
                }
            }
            // Items are added from a LinkedList made from the collection after filtering.
            addAll(new LinkedList<UserActivity>(objects));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            UserActivity userActivity = super.getItem(position);
            // The "NO_ACTIVITY_SET" entry always gets a freshly inflated row and no presence icon.
            // Other items reuse convertView when one is given.
            if (view == null || "NO_ACTIVITY_SET".equals(userActivity.getId())) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.spinner_custom_selected_layout, null);
            }

            ((TextView) view.findViewById(R.id.text1)).setText(userActivity.getName());
            if (!"NO_ACTIVITY_SET".equals(userActivity.getId())) {
                if (userActivity.isActive()) {
                    ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else {
                    ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }
            }
            // 10 dp converted to pixels for the screen's density sets the top and bottom padding
            // of each drop-down row.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), padding);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.spinner_custom_selected_layout, null);
            }
            UserActivity activity = super.getItem(position);
            ((TextView) view.findViewById(R.id.text1)).setText(activity.getName());
            if (activity.isActive()) {
                ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
            } else if (!activity.isActive()) {
                ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
            }
            // The closed spinner shows only the name line, with its presence icon.
            view.findViewById(R.id.text2).setVisibility(View.GONE);
            return view;
        }
    }

}
