/*
 * Gives typed access to a search header's chip group, autocomplete search field, app bar, chip
 * scroll view, input layout, toolbar and participant count text. A subclass locates these views
 * and hands them to the constructor, which stores each one in a final field.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

public abstract class SearchToolbarBinding extends ViewDataBinding {
    @NonNull
    public final ChipGroup chipGroup;
    @NonNull
    public final AutoCompleteTextView searchEditText;
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextInputLayout  textInputLayout;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final TextView totalParticipant;
    /**
     * scrollHolder becomes scrollView and textView becomes totalParticipant. Every field is final,
     * so the views cannot be swapped after construction.
     */
    protected SearchToolbarBinding(Object pBindingComponent, View pRoot,
                                      int pLocalFieldCount, ChipGroup pChipGroup, AutoCompleteTextView pSearchEditText,AppBarLayout appBarLayout, ScrollView scrollHolder,
                                      TextInputLayout textInputLayout, MaterialToolbar pToolbar, TextView textView) {
        super(pBindingComponent, pRoot, pLocalFieldCount);
        this.chipGroup = pChipGroup;
        this.searchEditText = pSearchEditText;
        this.appBarLayout = appBarLayout;
        this.scrollView = scrollHolder;
        this.textInputLayout = textInputLayout;
        this.toolbar= pToolbar;
        this.totalParticipant = textView;
    }
}
