/*
 * Binds a layout holding a toolbar, a recycler view and a progress bar under a root LinearLayout.
 * It finds the three views by ID and passes them to ProgressRecyclerBinding. With no bound
 * variables, its rebind cycle only sets and clears one pending flag.
 */
package com.evrizo.mobile.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;

public class EditProgressRecyclerBinding extends ProgressRecyclerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 3 follow the root in slot 0, which is why mapBindings is asked for 4 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.evrizo.mobile.android.R.id.tool_bar, 1);
        sViewsWithIds.put(R.id.recycler_view, 2);
        sViewsWithIds.put(R.id.edit_progress_bar, 3);
    }

    // views
    @NonNull
    private final LinearLayout mRoot;
    private long mDirtyFlags;

    public EditProgressRecyclerBinding(@NonNull DataBindingComponent pBindingComponent, @NonNull View pRoot) {
        this(pBindingComponent,
                pRoot,
                ViewDataBinding.mapBindings(pBindingComponent, pRoot, 4, sIncludes, sViewsWithIds));
    }

    private EditProgressRecyclerBinding(@NonNull DataBindingComponent pBindingComponent,
                                        @NonNull View pRoot,
                                        @NonNull Object[] pBindings) {
        // The argument order differs from the slot order: the progress bar is slot 3, the recycler
        // view slot 2 and the toolbar slot 1.
        super(pBindingComponent,
                pRoot,
                0,
                (ProgressBar) pBindings[3],
                (RecyclerView) pBindings[2],
                (Toolbar) pBindings[1]);

        // Replaced by 0x1 when invalidateAll runs at the end of the constructor.
        mDirtyFlags = -1L;

        this.mRoot = (LinearLayout) pBindings[0];
        // Drops the tag that mapBindings read on the root; setRootTag then tags pRoot with this
        // binding.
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
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings, which here only resets the flag so that hasPendingBindings
        // turns false.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int pLocalFieldId,
                                    @Nullable Object pObject,
                                    int pFieldId) {
        // No observable fields are registered, so there is no change to handle.
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }

    }

}
