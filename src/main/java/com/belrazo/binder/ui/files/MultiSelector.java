package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Selection state of a file list: whether the list is in selection mode, and which adapter
 * positions are selected. Bound holders show the state (activated) and are refreshed when it
 * changes.
 */
public class MultiSelector {

    private final SparseBooleanArray mSelections = new SparseBooleanArray();
    private final List<WeakReference<SwappingHolder>> mHolders = new ArrayList<>();
    private boolean mIsSelectable;
    private boolean mUploadingSelectable;

    public boolean isSelectable() {
        return mIsSelectable;
    }

    public void setSelectable(boolean isSelectable) {
        mIsSelectable = isSelectable;
        refreshAllHolders();
    }

    /**
     * Whether a file that is still uploading can be selected.
     */
    public boolean isUploadingSelectable() {
        return mUploadingSelectable;
    }

    public void setSelected(int position, long id, boolean isSelected) {
        mSelections.put(position, isSelected);
        SwappingHolder holder = findHolder(position);
        if (holder != null) {
            holder.setActivated(isSelected);
        }
    }

    public boolean isSelected(int position, long id) {
        return mSelections.get(position);
    }

    public void clearSelections() {
        mSelections.clear();
        refreshAllHolders();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < mSelections.size(); i++) {
            if (mSelections.valueAt(i)) {
                positions.add(mSelections.keyAt(i));
            }
        }
        return positions;
    }

    /**
     * In selection mode a tap toggles the holder's selection and returns true; otherwise it
     * returns false and the tap is a plain click.
     */
    public boolean tapSelection(SwappingHolder holder) {
        if (!mIsSelectable) {
            return false;
        }
        int position = holder.getAdapterPosition();
        boolean selected = !isSelected(position, holder.getItemId());
        setSelected(position, holder.getItemId(), selected);
        return true;
    }

    void bindHolder(SwappingHolder holder, int position) {
        Iterator<WeakReference<SwappingHolder>> it = mHolders.iterator();
        boolean known = false;
        while (it.hasNext()) {
            SwappingHolder h = it.next().get();
            if (h == null) {
                it.remove();
            } else if (h == holder) {
                known = true;
            }
        }
        if (!known) {
            mHolders.add(new WeakReference<>(holder));
        }
        holder.setSelectable(mIsSelectable);
        holder.setActivated(mSelections.get(position));
    }

    private SwappingHolder findHolder(int position) {
        for (WeakReference<SwappingHolder> ref : mHolders) {
            SwappingHolder h = ref.get();
            if (h != null && h.getAdapterPosition() == position) {
                return h;
            }
        }
        return null;
    }

    private void refreshAllHolders() {
        for (WeakReference<SwappingHolder> ref : mHolders) {
            SwappingHolder h = ref.get();
            if (h != null) {
                h.setSelectable(mIsSelectable);
                h.setActivated(mSelections.get(h.getAdapterPosition()));
            }
        }
    }
}
