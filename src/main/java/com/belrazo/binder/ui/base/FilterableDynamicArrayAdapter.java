package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter over two lists: mOriginalValues holds every item in the order it was added, and
 * mShowingObjects the items that match the last filter keyword, in the order of getComparator
 * once sort is called. Writes go to both lists; subclasses read from mShowingObjects.
 */
public abstract class FilterableDynamicArrayAdapter<T> extends BaseAdapter {

    protected final List<T> mOriginalValues = new ArrayList<T>();

    protected final List<T> mShowingObjects = new ArrayList<T>();

    private final Context mContext;

    private String mKeyword;

    public FilterableDynamicArrayAdapter(Context context) {
        mContext = context;
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mShowingObjects) {
            for (T object : collection) {
                mOriginalValues.add(object);
                if (accepts(object)) {
                    mShowingObjects.add(object);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void remove(T object) {
        synchronized (mShowingObjects) {
            mOriginalValues.remove(object);
            mShowingObjects.remove(object);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mShowingObjects) {
            mOriginalValues.clear();
            mShowingObjects.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Shows only the items isMatched accepts for the keyword; an empty keyword shows them all.
     * The keyword also applies to items added later.
     */
    public void filter(String keyword) {
        synchronized (mShowingObjects) {
            mKeyword = keyword;
            mShowingObjects.clear();
            for (T object : mOriginalValues) {
                if (accepts(object)) {
                    mShowingObjects.add(object);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts the shown items with getComparator; mOriginalValues keeps the order they were added in.
     */
    public void sort() {
        Comparator<? super T> comparator = getComparator();
        if (comparator != null) {
            synchronized (mShowingObjects) {
                Collections.sort(mShowingObjects, comparator);
            }
        }
    }

    private boolean accepts(T object) {
        return TextUtils.isEmpty(mKeyword) || isMatched(object, mKeyword);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mContext, position, parent, getItemViewType(position));
        }
        bindView(view, mContext, position);
        return view;
    }

    protected abstract Comparator<? super T> getComparator();

    public abstract boolean isMatched(T item, String keyword);

    protected abstract View newView(Context context, int position, ViewGroup parent, int itemType);

    protected abstract void bindView(View view, Context context, int position);
}
