package com.belrazo.binder.ui.base;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An EnhancedArrayAdapter whose rows can be narrowed by a filter string: the first filtering
 * keeps the full list in mOriginalValues, and each later one shows the items isMatched accepts.
 */
public abstract class FilterableArrayAdapter<T> extends EnhancedArrayAdapter<T> implements Filterable {

    protected CharSequence mFilterString;

    protected Filter mFilter;

    public FilterableArrayAdapter(Context context) {
        super(context);
    }

    /**
     * Set before the filter runs, e.g. the text typed after a mention trigger.
     */
    public void setFilterString(String filterString) {
        mFilterString = filterString;
    }

    /**
     * Filters the rows by the string last given to setFilterString.
     */
    public void filter() {
        getFilter().filter(mFilterString);
    }

    /**
     * By default an item matches when its text starts with the filter string, ignoring case.
     */
    protected boolean isMatched(T value) {
        if (mFilterString == null || mFilterString.length() == 0) {
            return true;
        }
        CharSequence text = convertResultToString(value);
        return text != null && text.toString().toLowerCase().startsWith(mFilterString.toString().toLowerCase());
    }

    protected CharSequence convertResultToString(Object resultValue) {
        return resultValue == null ? "" : resultValue.toString();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (mOriginalValues == null) {
                        synchronized (mLock) {
                            mOriginalValues = new ArrayList<T>(mObjects);
                        }
                    }
                    ArrayList<T> values;
                    synchronized (mLock) {
                        values = new ArrayList<T>(mOriginalValues);
                    }
                    ArrayList<T> matched = new ArrayList<T>();
                    for (T value : values) {
                        if (isMatched(value)) {
                            matched.add(value);
                        }
                    }
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return FilterableArrayAdapter.this.convertResultToString(resultValue);
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mObjects = (List<T>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return mFilter;
    }
}
