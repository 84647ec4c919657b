/*
 * Holds a progress bar, an optional recycler view and a toolbar for a list screen. A subclass
 * locates the views and passes them in, and callers read them from the public fields.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ProgressRecyclerBinding extends ViewDataBinding {

    @NonNull
    public final ProgressBar progressBar;

    /**
     * The only view allowed to be null, so callers must check it before use.
     */
    @Nullable
    public final RecyclerView recyclerView;

    @NonNull
    public final Toolbar toolbar;

    protected ProgressRecyclerBinding(@NonNull Object pBindingComponent,
                                       @NonNull View pRoot,
                                       int pLocalFieldCount,
                                       @NonNull ProgressBar pProgressBar,
                                       @Nullable RecyclerView pRecyclerView,
                                       @NonNull Toolbar pToolbar) {
        super(pBindingComponent, pRoot, pLocalFieldCount);
        this.progressBar = pProgressBar;

        this.recyclerView = pRecyclerView;

        this.toolbar = pToolbar;
    }

}
