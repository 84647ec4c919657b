/*
 * Keeps typed references to every view of a recurrence picker screen. These cover a toolbar, a
 * frequency and period choice, weekday toggles, monthly and yearly settings, and three end
 * options: never, on a date, or after a count. The subclass locates the views in the inflated
 * layout and passes them through the protected constructor, which stores each one in a final
 * public field. The class declares no bound variables, so callers read and configure these views
 * directly.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class RecurrencePickerBinding extends ViewDataBinding {
    /**
     * Comes from R.id.rp_end_guideline, index 43 in the subclass. Fields and constructor
     * parameters follow the alphabetical order of the layout ids, which is why this guideline
     * comes first and the toolbar last.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Guideline pickerEndGuideline;
    /**
     * The monthly group, indexes 21 to 27, pairs each input or dropdown with the TextInputLayout
     * around it. The inner field holds the text, and the layout holds the hint and error display.
     */
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText pickerMonthlyDayInput;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerMonthlyDayInputLayout;
    /**
     * Index 21, from R.id.rp_monthly_setting_label. The general setting label at index 11 is a
     * separate view.
     */
    @NonNull
    public final android.widget.TextView pickerMonthlySettingLabel;
    /**
     * The dropdowns are AutoCompleteTextViews. Nothing in this binding sets an adapter on them, so
     * their choices must be supplied from outside.
     */
    @NonNull
    public final android.widget.AutoCompleteTextView pickerMonthlyWeekNumberDropdown;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerMonthlyWeekNumberDropdownLayout;
    @NonNull
    public final android.widget.AutoCompleteTextView pickerMonthlyWeekdayDropdown;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerMonthlyWeekdayDropdownLayout;
    /**
     * The end-after-count group takes indexes 54 to 59: a prefix label, the input and its layout,
     * a suffix label, a plain View and a radio button.
     */
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText pickerEndCountInput;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerEndCountInputLayout;
    @NonNull
    public final android.widget.TextView pickerEndCountPrefixLabel;
    /**
     * The three end radio buttons (count, date, never) are separate fields. This class does not
     * link them to one another.
     */
    @NonNull
    public final com.google.android.material.radiobutton.MaterialRadioButton pickerEndCountRadio;
    @NonNull
    public final android.widget.TextView pickerEndCountSuffixLabel;
    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final android.view.View pickerEndCountView;
    /**
     * The end-on-date group takes indexes 48 to 53, from the rp_picker_end_date_* ids.
     */
    @NonNull
    public final android.view.View pickerEndDateDiv;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText pickerEndDateInput;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerEndDateInputLayout;
    @NonNull
    public final android.widget.TextView pickerEndDatePrefixLabel;
    @NonNull
    public final com.google.android.material.radiobutton.MaterialRadioButton pickerEndDateRadio;
    @NonNull
    public final android.view.View pickerEndDateView;
    /**
     * Index 42, the label over the end section. The never option uses indexes 44 to 47.
     */
    @NonNull
    public final android.widget.TextView pickerEndLabel;
    @NonNull
    public final android.view.View pickerEndNeverDiv;
    @NonNull
    public final android.widget.TextView pickerEndNeverLabel;
    @NonNull
    public final com.google.android.material.radiobutton.MaterialRadioButton pickerEndNeverRadio;
    @NonNull
    public final android.view.View pickerEndNeverView;
    /**
     * The frequency input is index 7, inside its layout at index 6.
     */
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText pickerFreqInput;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerFreqInputLayout;
    /**
     * Index 4, from R.id.rp_picker_layout. It is not the layout root, which the subclass keeps
     * separately as a CoordinatorLayout.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout pickerLayout;
    /**
     * The views ending in Div are plain Views with no behavior here: monthly 28, period 10, weekly
     * 19, yearly 41, end-never 47 and end-date 53.
     */
    @NonNull
    public final android.view.View pickerMonthlyDiv;
    @NonNull
    public final android.view.View pickerPeriodDiv;
    /**
     * The period dropdown is index 9, inside its layout at index 8, with its label at index 5.
     */
    @NonNull
    public final android.widget.AutoCompleteTextView pickerPeriodDropdown;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerPeriodDropdownLayout;
    @NonNull
    public final android.widget.TextView pickerPeriodLabel;
    /**
     * Named differently from its id: it comes from R.id.rp_picker_scv, index 3.
     */
    @NonNull
    public final androidx.core.widget.NestedScrollView pickerScrollView;
    @NonNull
    public final android.widget.TextView pickerSettingLabel;
    /**
     * Seven ToggleButtons, one per weekday, mapped from index 12 (Monday) to 18 (Sunday). The
     * fields here are in alphabetical order (Fri, Mon, Sat, Sun, Thu, Tue, Wed), so code that
     * walks the days in week order must list them itself.
     */
    @NonNull
    public final android.widget.ToggleButton pickerWeekBtnFri;
    @NonNull
    public final android.widget.ToggleButton pickerWeekBtnMon;
    @NonNull
    public final android.widget.ToggleButton pickerWeekBtnSat;
    @NonNull
    public final android.widget.ToggleButton pickerWeekBtnSun;
    @NonNull
    public final android.widget.ToggleButton pickerWeekBtnThu;
    @NonNull
    public final android.widget.ToggleButton pickerWeekBtnTue;
    @NonNull
    public final android.widget.ToggleButton pickerWeekBtnWed;
    @NonNull
    public final android.view.View pickerWeeklyDiv;
    /**
     * A ConstraintLayout Group at index 20. Setting visibility on a Group applies it to every view
     * the Group references in the layout.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Group pickerWeeklyGroup;
    /**
     * From R.id.rp_toolbar_layout, index 1. Its id sorts after the rp_picker_ ids, which places it
     * between the weekly fields and the yearly ones.
     */
    @NonNull
    public final com.google.android.material.appbar.AppBarLayout pickerToolbarLayout;
    /**
     * The yearly group takes indexes 29 to 41: mode, month, day-of-month, week number, weekday and
     * of-month controls, each paired with its TextInputLayout.
     */
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText pickerYearlyDayOfMonthInput;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerYearlyDayOfMonthInputLayout;
    @NonNull
    public final android.view.View pickerYearlyDiv;
    @NonNull
    public final android.widget.AutoCompleteTextView pickerYearlyModeDropdown;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerYearlyModeDropdownLayout;
    @NonNull
    public final android.widget.AutoCompleteTextView pickerYearlyMonthDropdown;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerYearlyMonthDropdownLayout;
    @NonNull
    public final android.widget.AutoCompleteTextView pickerYearlyOfMonthDropdown;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerYearlyOfMonthDropdownLayout;
    @NonNull
    public final android.widget.AutoCompleteTextView pickerYearlyWeekDayDropdown;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerYearlyWeekDayDropdownLayout;
    @NonNull
    public final android.widget.AutoCompleteTextView pickerYearlyWeekNumberDropdown;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout pickerYearlyWeekNumberDropdownLayout;
    /**
     * From R.id.toolbar at index 2. It is the only id without the rp_ prefix, so it sorts last.
     */
    @NonNull
    public final com.google.android.material.appbar.MaterialToolbar toolbar;
    /**
     * All 59 views are positional arguments, and many share a type. Swapping two arguments of the
     * same type still compiles but wires the wrong view into a field, so the subclass must pass
     * them in exactly this order.
     */
    protected RecurrencePickerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.Guideline pickerEndGuideline
        , com.google.android.material.textfield.TextInputEditText pickerMonthlyDayInput
        , com.google.android.material.textfield.TextInputLayout pickerMonthlyDayInputLayout
        , android.widget.TextView pickerMonthlySettingLabel
        , android.widget.AutoCompleteTextView pickerMonthlyWeekNumberDropdown
        , com.google.android.material.textfield.TextInputLayout pickerMonthlyWeekNumberDropdownLayout
        , android.widget.AutoCompleteTextView pickerMonthlyWeekdayDropdown
        , com.google.android.material.textfield.TextInputLayout pickerMonthlyWeekdayDropdownLayout
        , com.google.android.material.textfield.TextInputEditText pickerEndCountInput
        , com.google.android.material.textfield.TextInputLayout pickerEndCountInputLayout
        , android.widget.TextView pickerEndCountPrefixLabel
        , com.google.android.material.radiobutton.MaterialRadioButton pickerEndCountRadio
        , android.widget.TextView pickerEndCountSuffixLabel
        , android.view.View pickerEndCountView
        , android.view.View pickerEndDateDiv
        , com.google.android.material.textfield.TextInputEditText pickerEndDateInput
        , com.google.android.material.textfield.TextInputLayout pickerEndDateInputLayout
        , android.widget.TextView pickerEndDatePrefixLabel
        , com.google.android.material.radiobutton.MaterialRadioButton pickerEndDateRadio
        , android.view.View pickerEndDateView
        , android.widget.TextView pickerEndLabel
        , android.view.View pickerEndNeverDiv
        , android.widget.TextView pickerEndNeverLabel
        , com.google.android.material.radiobutton.MaterialRadioButton pickerEndNeverRadio
        , android.view.View pickerEndNeverView
        , com.google.android.material.textfield.TextInputEditText pickerFreqInput
        , com.google.android.material.textfield.TextInputLayout pickerFreqInputLayout
        , androidx.constraintlayout.widget.ConstraintLayout pickerLayout
        , android.view.View pickerMonthlyDiv
        , android.view.View pickerPeriodDiv
        , android.widget.AutoCompleteTextView pickerPeriodDropdown
        , com.google.android.material.textfield.TextInputLayout pickerPeriodDropdownLayout
        , android.widget.TextView pickerPeriodLabel
        , androidx.core.widget.NestedScrollView pickerScrollView
        , android.widget.TextView pickerSettingLabel
        , android.widget.ToggleButton pickerWeekBtnFri
        , android.widget.ToggleButton pickerWeekBtnMon
        , android.widget.ToggleButton pickerWeekBtnSat
        , android.widget.ToggleButton pickerWeekBtnSun
        , android.widget.ToggleButton pickerWeekBtnThu
        , android.widget.ToggleButton pickerWeekBtnTue
        , android.widget.ToggleButton pickerWeekBtnWed
        , android.view.View pickerWeeklyDiv
        , androidx.constraintlayout.widget.Group pickerWeeklyGroup
        , com.google.android.material.appbar.AppBarLayout pickerToolbarLayout
        , com.google.android.material.textfield.TextInputEditText pickerYearlyDayOfMonthInput
        , com.google.android.material.textfield.TextInputLayout pickerYearlyDayOfMonthInputLayout
        , android.view.View pickerYearlyDiv
        , android.widget.AutoCompleteTextView pickerYearlyModeDropdown
        , com.google.android.material.textfield.TextInputLayout pickerYearlyModeDropdownLayout
        , android.widget.AutoCompleteTextView pickerYearlyMonthDropdown
        , com.google.android.material.textfield.TextInputLayout pickerYearlyMonthDropdownLayout
        , android.widget.AutoCompleteTextView pickerYearlyOfMonthDropdown
        , com.google.android.material.textfield.TextInputLayout pickerYearlyOfMonthDropdownLayout
        , android.widget.AutoCompleteTextView pickerYearlyWeekDayDropdown
        , com.google.android.material.textfield.TextInputLayout pickerYearlyWeekDayDropdownLayout
        , android.widget.AutoCompleteTextView pickerYearlyWeekNumberDropdown
        , com.google.android.material.textfield.TextInputLayout pickerYearlyWeekNumberDropdownLayout
        , com.google.android.material.appbar.MaterialToolbar toolbar
    ) {
        // The subclass passes 0 local fields, as nothing in this layout is observed.
        super(_bindingComponent, _root, _localFieldCount);
        // The fields are final, so the same view objects stay referenced for the life of the
        // binding.
        this.pickerEndGuideline = pickerEndGuideline;
        this.pickerMonthlyDayInput = pickerMonthlyDayInput;
        this.pickerMonthlyDayInputLayout = pickerMonthlyDayInputLayout;
        this.pickerMonthlySettingLabel = pickerMonthlySettingLabel;
        this.pickerMonthlyWeekNumberDropdown = pickerMonthlyWeekNumberDropdown;
        this.pickerMonthlyWeekNumberDropdownLayout = pickerMonthlyWeekNumberDropdownLayout;
        this.pickerMonthlyWeekdayDropdown = pickerMonthlyWeekdayDropdown;
        this.pickerMonthlyWeekdayDropdownLayout = pickerMonthlyWeekdayDropdownLayout;
        this.pickerEndCountInput = pickerEndCountInput;
        this.pickerEndCountInputLayout = pickerEndCountInputLayout;
        this.pickerEndCountPrefixLabel = pickerEndCountPrefixLabel;
        this.pickerEndCountRadio = pickerEndCountRadio;
        this.pickerEndCountSuffixLabel = pickerEndCountSuffixLabel;
        this.pickerEndCountView = pickerEndCountView;
        this.pickerEndDateDiv = pickerEndDateDiv;
        this.pickerEndDateInput = pickerEndDateInput;
        this.pickerEndDateInputLayout = pickerEndDateInputLayout;
        this.pickerEndDatePrefixLabel = pickerEndDatePrefixLabel;
        this.pickerEndDateRadio = pickerEndDateRadio;
        this.pickerEndDateView = pickerEndDateView;
        this.pickerEndLabel = pickerEndLabel;
        this.pickerEndNeverDiv = pickerEndNeverDiv;
        this.pickerEndNeverLabel = pickerEndNeverLabel;
        this.pickerEndNeverRadio = pickerEndNeverRadio;
        this.pickerEndNeverView = pickerEndNeverView;
        this.pickerFreqInput = pickerFreqInput;
        this.pickerFreqInputLayout = pickerFreqInputLayout;
        this.pickerLayout = pickerLayout;
        this.pickerMonthlyDiv = pickerMonthlyDiv;
        this.pickerPeriodDiv = pickerPeriodDiv;
        this.pickerPeriodDropdown = pickerPeriodDropdown;
        this.pickerPeriodDropdownLayout = pickerPeriodDropdownLayout;
        this.pickerPeriodLabel = pickerPeriodLabel;
        this.pickerScrollView = pickerScrollView;
        this.pickerSettingLabel = pickerSettingLabel;
        this.pickerWeekBtnFri = pickerWeekBtnFri;
        this.pickerWeekBtnMon = pickerWeekBtnMon;
        this.pickerWeekBtnSat = pickerWeekBtnSat;
        this.pickerWeekBtnSun = pickerWeekBtnSun;
        this.pickerWeekBtnThu = pickerWeekBtnThu;
        this.pickerWeekBtnTue = pickerWeekBtnTue;
        this.pickerWeekBtnWed = pickerWeekBtnWed;
        this.pickerWeeklyDiv = pickerWeeklyDiv;
        this.pickerWeeklyGroup = pickerWeeklyGroup;
        this.pickerToolbarLayout = pickerToolbarLayout;
        this.pickerYearlyDayOfMonthInput = pickerYearlyDayOfMonthInput;
        this.pickerYearlyDayOfMonthInputLayout = pickerYearlyDayOfMonthInputLayout;
        this.pickerYearlyDiv = pickerYearlyDiv;
        this.pickerYearlyModeDropdown = pickerYearlyModeDropdown;
        this.pickerYearlyModeDropdownLayout = pickerYearlyModeDropdownLayout;
        this.pickerYearlyMonthDropdown = pickerYearlyMonthDropdown;
        this.pickerYearlyMonthDropdownLayout = pickerYearlyMonthDropdownLayout;
        this.pickerYearlyOfMonthDropdown = pickerYearlyOfMonthDropdown;
        this.pickerYearlyOfMonthDropdownLayout = pickerYearlyOfMonthDropdownLayout;
        this.pickerYearlyWeekDayDropdown = pickerYearlyWeekDayDropdown;
        this.pickerYearlyWeekDayDropdownLayout = pickerYearlyWeekDayDropdownLayout;
        this.pickerYearlyWeekNumberDropdown = pickerYearlyWeekNumberDropdown;
        this.pickerYearlyWeekNumberDropdownLayout = pickerYearlyWeekNumberDropdownLayout;
        this.toolbar = toolbar;
    }
}
