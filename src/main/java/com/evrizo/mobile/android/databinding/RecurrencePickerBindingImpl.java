/*
 * Builds the recurrence picker binding from an inflated view tree. A static table gives the id of
 * every non-root view and its slot in the array that mapBindings fills. The private constructor
 * casts each slot into the matching parent field. No variables or expressions exist, so the
 * dirty-bit methods only track whether a pass is pending. executeBindings, setVariable and
 * onFieldChange carry no data into the views.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrizo.mobile.android.R;

public class RecurrencePickerBindingImpl extends RecurrencePickerBinding  {

    /**
     * Null because no included layouts are declared for mapping.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 59 are assigned here by id, and slot 0 is left for the root.
        sViewsWithIds = new android.util.SparseIntArray();
        // The app bar layout and toolbar take slots 1 and 2. The scroll view and the inner layout
        // take 3 and 4.
        sViewsWithIds.put(R.id.rp_toolbar_layout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.rp_picker_scv, 3);
        sViewsWithIds.put(R.id.rp_picker_layout, 4);
        // Slots 5 to 11 cover the period label, the frequency input and period dropdown with their
        // layouts, a divider View and the setting label.
        sViewsWithIds.put(R.id.rp_picker_period_label, 5);
        sViewsWithIds.put(R.id.rp_picker_freq_input_layout, 6);
        sViewsWithIds.put(R.id.rp_picker_freq_input, 7);
        sViewsWithIds.put(R.id.rp_picker_period_dropdown_layout, 8);
        sViewsWithIds.put(R.id.rp_picker_period_dropdown, 9);
        sViewsWithIds.put(R.id.rp_picker_period_div, 10);
        sViewsWithIds.put(R.id.rp_picker_setting_label, 11);
        // The weekday toggles run Monday to Sunday over slots 12 to 18. The parent's fields do not
        // follow this order.
        sViewsWithIds.put(R.id.rp_picker_week_btn_mon, 12);
        sViewsWithIds.put(R.id.rp_picker_week_btn_tue, 13);
        sViewsWithIds.put(R.id.rp_picker_week_btn_wed, 14);
        sViewsWithIds.put(R.id.rp_picker_week_btn_thu, 15);
        sViewsWithIds.put(R.id.rp_picker_week_btn_fri, 16);
        sViewsWithIds.put(R.id.rp_picker_week_btn_sat, 17);
        sViewsWithIds.put(R.id.rp_picker_week_btn_sun, 18);
        sViewsWithIds.put(R.id.rp_picker_weekly_div, 19);
        sViewsWithIds.put(R.id.rp_picker_weekly_group, 20);
        // The monthly section takes slots 21 to 28, ending with its divider View.
        sViewsWithIds.put(R.id.rp_monthly_setting_label, 21);
        sViewsWithIds.put(R.id.rp_monthly_week_number_dropdown_layout, 22);
        sViewsWithIds.put(R.id.rp_monthly_week_number_dropdown, 23);
        sViewsWithIds.put(R.id.rp_monthly_day_input_layout, 24);
        sViewsWithIds.put(R.id.rp_monthly_day_input, 25);
        sViewsWithIds.put(R.id.rp_monthly_weekday_dropdown_layout, 26);
        sViewsWithIds.put(R.id.rp_monthly_weekday_dropdown, 27);
        sViewsWithIds.put(R.id.rp_picker_monthly_div, 28);
        // The yearly section takes slots 29 to 41. Each dropdown or input comes right after its
        // TextInputLayout.
        sViewsWithIds.put(R.id.rp_yearly_mode_dropdown_layout, 29);
        sViewsWithIds.put(R.id.rp_yearly_mode_dropdown, 30);
        sViewsWithIds.put(R.id.rp_yearly_month_dropdown_layout, 31);
        sViewsWithIds.put(R.id.rp_yearly_month_dropdown, 32);
        sViewsWithIds.put(R.id.rp_yearly_day_of_month_input_layout, 33);
        sViewsWithIds.put(R.id.rp_yearly_day_of_month_input, 34);
        sViewsWithIds.put(R.id.rp_yearly_week_number_dropdown_layout, 35);
        sViewsWithIds.put(R.id.rp_yearly_week_number_dropdown, 36);
        sViewsWithIds.put(R.id.rp_yearly_week_day_dropdown_layout, 37);
        sViewsWithIds.put(R.id.rp_yearly_week_day_dropdown, 38);
        sViewsWithIds.put(R.id.rp_yearly_of_month_dropdown_layout, 39);
        sViewsWithIds.put(R.id.rp_yearly_of_month_dropdown, 40);
        sViewsWithIds.put(R.id.rp_yearly_div, 41);
        // The end section takes slots 42 to 59: label and guideline, then the never, date and
        // count options.
        sViewsWithIds.put(R.id.rp_picker_end_label, 42);
        sViewsWithIds.put(R.id.rp_end_guideline, 43);
        sViewsWithIds.put(R.id.rp_picker_end_never_label, 44);
        sViewsWithIds.put(R.id.rp_picker_end_never_view, 45);
        sViewsWithIds.put(R.id.rp_picker_end_never_radio, 46);
        sViewsWithIds.put(R.id.rp_picker_end_never_div, 47);
        sViewsWithIds.put(R.id.rp_picker_end_date_prefix_label, 48);
        sViewsWithIds.put(R.id.rp_picker_end_date_input_layout, 49);
        sViewsWithIds.put(R.id.rp_picker_end_date_input, 50);
        sViewsWithIds.put(R.id.rp_picker_end_date_view, 51);
        sViewsWithIds.put(R.id.rp_picker_end_date_radio, 52);
        sViewsWithIds.put(R.id.rp_picker_end_date_div, 53);
        sViewsWithIds.put(R.id.rp_picker_end_count_prefix_label, 54);
        sViewsWithIds.put(R.id.rp_picker_end_count_input_layout, 55);
        sViewsWithIds.put(R.id.rp_picker_end_count_input, 56);
        sViewsWithIds.put(R.id.rp_picker_end_count_suffix_label, 57);
        sViewsWithIds.put(R.id.rp_picker_end_count_view, 58);
        sViewsWithIds.put(R.id.rp_picker_end_count_radio, 59);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public RecurrencePickerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Sixty slots hold the root plus the 59 id-mapped views. Adding a view means adding its id
        // above with the next free index and raising this count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 60, sIncludes, sViewsWithIds));
    }
    private RecurrencePickerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parent's alphabetical parameter order, so each index is chosen to
        // match its parameter. For example, the first argument is slot 43, the guideline, and the
        // last is slot 2, the toolbar. A wrong index throws ClassCastException when the types
        // differ, and silently swaps views when they don't.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[43]
            , (com.google.android.material.textfield.TextInputEditText) bindings[25]
            , (com.google.android.material.textfield.TextInputLayout) bindings[24]
            , (android.widget.TextView) bindings[21]
            , (android.widget.AutoCompleteTextView) bindings[23]
            , (com.google.android.material.textfield.TextInputLayout) bindings[22]
            , (android.widget.AutoCompleteTextView) bindings[27]
            , (com.google.android.material.textfield.TextInputLayout) bindings[26]
            , (com.google.android.material.textfield.TextInputEditText) bindings[56]
            , (com.google.android.material.textfield.TextInputLayout) bindings[55]
            , (android.widget.TextView) bindings[54]
            , (com.google.android.material.radiobutton.MaterialRadioButton) bindings[59]
            , (android.widget.TextView) bindings[57]
            , (android.view.View) bindings[58]
            , (android.view.View) bindings[53]
            , (com.google.android.material.textfield.TextInputEditText) bindings[50]
            , (com.google.android.material.textfield.TextInputLayout) bindings[49]
            , (android.widget.TextView) bindings[48]
            , (com.google.android.material.radiobutton.MaterialRadioButton) bindings[52]
            , (android.view.View) bindings[51]
            , (android.widget.TextView) bindings[42]
            , (android.view.View) bindings[47]
            , (android.widget.TextView) bindings[44]
            , (com.google.android.material.radiobutton.MaterialRadioButton) bindings[46]
            , (android.view.View) bindings[45]
            , (com.google.android.material.textfield.TextInputEditText) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.view.View) bindings[28]
            , (android.view.View) bindings[10]
            , (android.widget.AutoCompleteTextView) bindings[9]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ToggleButton) bindings[16]
            , (android.widget.ToggleButton) bindings[12]
            , (android.widget.ToggleButton) bindings[17]
            , (android.widget.ToggleButton) bindings[18]
            , (android.widget.ToggleButton) bindings[15]
            , (android.widget.ToggleButton) bindings[13]
            , (android.widget.ToggleButton) bindings[14]
            , (android.view.View) bindings[19]
            , (androidx.constraintlayout.widget.Group) bindings[20]
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[34]
            , (com.google.android.material.textfield.TextInputLayout) bindings[33]
            , (android.view.View) bindings[41]
            , (android.widget.AutoCompleteTextView) bindings[30]
            , (com.google.android.material.textfield.TextInputLayout) bindings[29]
            , (android.widget.AutoCompleteTextView) bindings[32]
            , (com.google.android.material.textfield.TextInputLayout) bindings[31]
            , (android.widget.AutoCompleteTextView) bindings[40]
            , (com.google.android.material.textfield.TextInputLayout) bindings[39]
            , (android.widget.AutoCompleteTextView) bindings[38]
            , (com.google.android.material.textfield.TextInputLayout) bindings[37]
            , (android.widget.AutoCompleteTextView) bindings[36]
            , (com.google.android.material.textfield.TextInputLayout) bindings[35]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            );
        // The root CoordinatorLayout is not a parent field, so it is kept here for its tag reset.
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after the field initializer, so the pending state becomes exactly 0x1.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this binding ever sets.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after each
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no registered field exists and this returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // nothing is bound in this layout, only the dirty flags are cleared
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with all bits set, but the constructor's invalidateAll runs after this initializer
     * and leaves only 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
