/*
 * Copies four FilesFragment fields into a Bundle on save and back onto the fragment on restore:
 * the last view mode, a Parcelable, and the sort type and ordering. Save and restore use the same
 * keys. Save calls the superclass first; restore reads its own fields first.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;

import icepick.Injector;

public class FilesFragment$$Icepick<T extends com.belrazo.binder.ui.files.FilesFragment> extends Injector.Object<T> {
    private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.files.FilesFragment$$Icepick.");

    @Override
    public void restore(final T target, final Bundle state) {
        // A null bundle leaves the fields at their current values and skips the superclass
        // restore.
        if (state == null) return;
        target.mLastViewMode = H.getInt(state, "mLastViewMode");
        target.mParcelable = H.getParcelable(state, "mParcelable");
        // The sort enums are stored as Serializable values and cast back to their enum types.
        target.mSortType = (com.belrazo.binder.ui.files.FilesAdapter.SortType) H.getSerializable(state, "mSortType");
        target.mOrdering = (com.belrazo.binder.ui.files.FilesAdapter.SortOrdering) H.getSerializable(state, "mOrdering");
        super.restore(target, state);

    }

    @Override
    public void save(final T target, final Bundle state) {
        super.save(target, state);
        H.putInt(state, "mLastViewMode", target.mLastViewMode);
        H.putParcelable(state, "mParcelable", target.mParcelable);
        H.putSerializable(state, "mSortType", target.mSortType);
        H.putSerializable(state, "mOrdering", target.mOrdering);

    }
}
