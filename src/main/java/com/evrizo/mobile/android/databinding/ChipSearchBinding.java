/*
 * Holds typed references to the seven views of a search header: a chip group, a text field, left
 * and right containers, a title, an icon and a toolbar. Callers and subclasses can reach these
 * views without looking them up. It binds no variables itself; a concrete subclass finds the views
 * and supplies them through the constructor.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.chip.ChipGroup;

public abstract class ChipSearchBinding extends ViewDataBinding {
    @NonNull
    public final ChipGroup chipGroup;
    @NonNull
    public final EditText searchEditText;
    @NonNull
    public final RelativeLayout leftLayout;
    @NonNull
    public final RelativeLayout rightLayout;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final Toolbar toolbar;
    /**
     * Each view is stored once in a final field. The first three arguments go to the data binding
     * base class, where pLocalFieldCount sizes its table of observed fields.
     */
    protected ChipSearchBinding(Object pBindingComponent, View pRoot,
                                      int pLocalFieldCount, ChipGroup pChipLayout, EditText pSearchEditText,
                                      RelativeLayout pLeftLayout, RelativeLayout pRightLayout, TextView pTitleView, ImageView pIconView, Toolbar pToolbar) {
        super(pBindingComponent, pRoot, pLocalFieldCount);
        this.chipGroup = pChipLayout;
        this.searchEditText = pSearchEditText;

        this.leftLayout = pLeftLayout;
        this.rightLayout = pRightLayout;

        this.titleView = pTitleView;
        this.iconView = pIconView;

        this.toolbar= pToolbar;
    }
}
