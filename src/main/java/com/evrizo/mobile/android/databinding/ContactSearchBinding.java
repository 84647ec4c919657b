/*
 * Binds the contact search layout. It finds the app bar, toolbar, chip scroll frame, chip group,
 * text input layout, search field and participant count view by ID and hands them to
 * SearchToolbarBinding. No variables are bound, so the dirty-flag cycle only records that a first
 * pass is owed and then clears it.
 */
package com.evrizo.mobile.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.evrizo.mobile.android.R;

public class ContactSearchBinding extends SearchToolbarBinding {

    /**
     * Null because this layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {

        // Each ID maps to its slot in the array that mapBindings returns. Slot 0 is the root, so
        // the array needs 8 entries for slots 0 to 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.evrizo.mobile.android.R.id.rp_toolbar_layout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.scroll_chip_group_frame, 3);
        sViewsWithIds.put(R.id.chipGroup, 4);
        sViewsWithIds.put(R.id.textInputLayout, 5);
        sViewsWithIds.put(R.id.edittext_search, 6);
        sViewsWithIds.put(R.id.total_participant, 7);
    }

    // views
    @NonNull
    private final ConstraintLayout mRoot;
    private long mDirtyFlags;

    public ContactSearchBinding(@NonNull DataBindingComponent pBindingComponent, @NonNull View pRoot) {
        this(pBindingComponent,
                pRoot,
                ViewDataBinding.mapBindings(pBindingComponent, pRoot, 8, sIncludes, sViewsWithIds));
    }

    private ContactSearchBinding(@NonNull DataBindingComponent pBindingComponent,
                                 @NonNull View pRoot,
                                 @NonNull Object[] pBindings) {
        // The casts follow the slot numbers above; for example, slot 4 (chipGroup) becomes the
        // first view argument. A view of another type at a slot makes this line throw
        // ClassCastException.
        super(pBindingComponent,
                pRoot,
                0,
                (ChipGroup) pBindings[4],
                (AutoCompleteTextView) pBindings[6],
                (AppBarLayout) pBindings[1],
                (ScrollView)  pBindings[3],
                (TextInputLayout) pBindings[5],
                (MaterialToolbar) pBindings[2],
                (TextView) pBindings[7]);

        // Overwritten at once by invalidateAll, which leaves only bit 0x1 set.
        mDirtyFlags = -1L;

        this.mRoot = (ConstraintLayout) pBindings[0];
        // Clears the tag that mapBindings read on the root; setRootTag then marks pRoot as
        // belonging to this binding.
        this.mRoot.setTag(null);
        setRootTag(pRoot);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only flag; it keeps hasPendingBindings true until executeBindings
            // runs.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int pLocalFieldId,
                                    @Nullable Object pObject,
                                    int pFieldId) {
        // Always false, because the local field count is 0 and so no observable is ever
        // registered.
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to apply, so clearing the flags just ends the pending state.
            mDirtyFlags = 0L;
        }

    }

}
