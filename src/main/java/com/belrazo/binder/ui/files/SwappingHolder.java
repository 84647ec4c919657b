package com.belrazo.binder.ui.files;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that shows its MultiSelector's state: activated while selected.
 */
public class SwappingHolder extends RecyclerView.ViewHolder {

    protected final MultiSelector mMultiSelector;
    private boolean mIsSelectable;

    public SwappingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView);
        mMultiSelector = multiSelector;
    }

    /**
     * Registers this holder with its selector at its current position and takes on its state.
     */
    public void bindHolderToSelector() {
        if (mMultiSelector != null) {
            mMultiSelector.bindHolder(this, getAdapterPosition());
        }
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }

    public void setSelectable(boolean isSelectable) {
        mIsSelectable = isSelectable;
    }

    public boolean isActivated() {
        return itemView.isActivated();
    }

    public void setActivated(boolean isActivated) {
        itemView.setActivated(isActivated);
    }
}
