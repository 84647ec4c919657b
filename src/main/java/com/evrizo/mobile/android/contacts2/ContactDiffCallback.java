/*
 * Compares an old and a new snapshot of contact rows so RecyclerView can apply granular updates.
 * Rows are the same item when their id strings match. Their contents are equal when
 * ContactDTO.equals says so, except that two header rows with the same id always count as
 * unchanged. A changed content row yields a Bundle payload holding the new contact under
 * "contactObj", which the adapter's payload bind reads. Null lists and out-of-range positions are
 * read as missing items rather than throwing.
 */
package com.evrizo.mobile.android.contacts2;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

import java.util.List;

public class ContactDiffCallback extends DiffUtil.Callback {

    /**
     * Both lists are held by reference. The adapter replaces its own list only after the diff has
     * been computed and dispatched, so the old snapshot stays intact while DiffUtil reads it.
     */
    private List<ContactDTO> oldList;
    private List<ContactDTO> newList;

    public ContactDiffCallback(List<ContactDTO> oldList, List<ContactDTO> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    /**
     * Header rows match on type and id alone, so a header with the same id is never reported as
     * changed even if its other fields differ. For every other pair the old item's equals decides,
     * and a null old item always gives false.
     */
    private boolean isSameContent(ContactDTO oldItem, ContactDTO newItem) {

        if (oldItem != null && newItem != null && TextUtils.equals(oldItem.getType(), "header") && TextUtils.equals(newItem.getType(), "header") && TextUtils.equals(oldItem.getId(), newItem.getId())) {
            return true;
        }

        if (oldItem != null && oldItem.equals(newItem)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so DiffUtil treats every row on the other side as inserted
        // or removed.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldListPosition, int newListPosition) {
        ContactDTO oldItem = null;
        ContactDTO newItem = null;

        // A position past the end leaves the item null, and a null on either side means not the
        // same item.
        if (newList != null && newListPosition < newList.size()) {
            newItem = newList.get(newListPosition);
        }

        if (oldList != null && oldListPosition < oldList.size()) {
            oldItem = oldList.get(oldListPosition);
        }

        // TextUtils.equals treats two null ids as equal, so two rows that both lack an id are
        // matched as the same item.
        return newItem != null && oldItem != null && TextUtils.equals(newItem.getId(), oldItem.getId());
    }

    @Override
    public boolean areContentsTheSame(int i, int i1) {
        ContactDTO oi = null;
        ContactDTO ni = null;
        if (newList != null && i1 < newList.size()) {
            ni = newList.get(i1);
        }
        if (oldList != null && i < oldList.size()) {
            oi = oldList.get(i);
        }
        return isSameContent(oi, ni);
    }

    @Nullable
    @Override
    public Object getChangePayload(int i, int i1) {
        ContactDTO newItem = null;
        ContactDTO oldItem = null;
        if (newList != null && i1 < newList.size()) {
            newItem = newList.get(i1);
        }
        if (oldList != null && i < oldList.size()) {
            oldItem = oldList.get(i);
        }

        Bundle diff = new Bundle();

        if (oldItem != null && newItem != null) {
            // Header and footer rows never get a payload, which keeps the adapter from calling
            // bind on their holders.
            if (!newItem.getType().equals("footer") && !newItem.getType().equals("header") && !isSameContent(oldItem, newItem)) {
                diff.putParcelable("contactObj", newItem);
            }
        } else if (newItem != null && !newItem.getType().equals("footer") && !newItem.getType().equals("header")) {
            diff.putParcelable("contactObj", newItem);
        }

        // An empty Bundle is turned into null, which DiffUtil reports as no payload, so the
        // adapter does a full bind.
        if (diff.size() == 0) {
            return null;
        } else {
            return diff;
        }
    }
}
