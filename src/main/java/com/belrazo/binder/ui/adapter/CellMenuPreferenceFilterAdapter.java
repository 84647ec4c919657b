/*
 * Adds keyword filtering to CellMenuPreferenceAdapter. getFilter returns a new KeywordFilter each
 * time. Its performFiltering saves the full item list once into mOriginalValues, then keeps the
 * items whose label, detail or subtitle contains the lowercased keyword. publishResults swaps
 * mObjects for the matches and notifies the list. Copies of shared lists are taken under mLock,
 * because Filter runs performFiltering on a worker thread.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class CellMenuPreferenceFilterAdapter extends CellMenuPreferenceAdapter implements Filterable {

    /**
     * Decides whether an empty keyword keeps every item (the default, true) or keeps none.
     */
    private boolean matchedIfKeywordEmpty = true;

    private class KeywordFilter extends Filter {

        /**
         * Case-insensitive substring test, checking label, then detail, then subtitle;
         * performFiltering has already lowercased the keyword, and a null keyword keeps every
         * item, so "wi" matches the label "Wi-Fi" through "wi-fi".
         */
        protected boolean matchesKeyword(CellMenuRowItem data, String keyword) {
            if (keyword == null) {
                return true;
            }
            if (keyword.length() == 0) {
                return CellMenuPreferenceFilterAdapter.this.matchedIfKeywordEmpty;
            }
            if (data.mProvidedLabel != null
                    && data.mProvidedLabel.toString().toLowerCase().indexOf(keyword) != -1) {
                return true;
            }
            if (data.mProvidedDetail != null
                    && data.mProvidedDetail.toString().toLowerCase().indexOf(keyword) != -1) {
                return true;
            }
            if (data.mSubTitleText == null
                    || data.mSubTitleText.toString().toLowerCase().indexOf(keyword) == -1) {
                return false;
            }
            return true;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The first run saves the unfiltered list, and every later run filters from that saved
            // copy, so both narrowing and widening the keyword start from all items.
            if (CellMenuPreferenceFilterAdapter.this.mOriginalValues == null) {
                synchronized (CellMenuPreferenceFilterAdapter.this.mLock) {
                    CellMenuPreferenceFilterAdapter.this.mOriginalValues = new ArrayList(
                            CellMenuPreferenceFilterAdapter.this.mObjects);
                }
            }
            String keyword = prefix == null ? null : prefix.toString().toLowerCase();
            List<CellMenuRowItem> values = null;
            synchronized (CellMenuPreferenceFilterAdapter.this.mLock) {
                // Copies under the lock so the loop below does not read a list that another thread
                // is changing.
                values = new ArrayList(CellMenuPreferenceFilterAdapter.this.mOriginalValues);
            }
            int count = values.size();
            List<CellMenuRowItem> newValues = new ArrayList();
            for (int i = 0; i < count; i++) {
                CellMenuRowItem value = values.get(i);
                if (matchesKeyword(value, keyword)) {
                    newValues.add(value);
                }
            }
            results.values = newValues;
            results.count = newValues.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // mObjects now holds only the filtered items; with zero matches the list is
            // invalidated rather than just told that its data changed.
            CellMenuPreferenceFilterAdapter.this.mObjects = (List) results.values;
            if (results.count > 0) {
                CellMenuPreferenceFilterAdapter.this.notifyDataSetChanged();
            } else {
                CellMenuPreferenceFilterAdapter.this.notifyDataSetInvalidated();
            }
        }
    }

    public CellMenuPreferenceFilterAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        return new KeywordFilter();
    }

    public void setMatchedIfKeywordEmpty(boolean match) {
        this.matchedIfKeywordEmpty = match;
    }
}
