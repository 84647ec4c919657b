package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base adapter over a list of T that leaves view creation to newView and binding to bindView.
 * Writes go to mOriginalValues when it is set and to mObjects otherwise, but reads always come
 * from mObjects, so with a non-null mOriginalValues a write is not seen by getCount or getItem
 * until the subclass copies it across.
 */
public abstract class EnhancedArrayAdapter<T> extends BaseAdapter {
    /**
     * Lock used to modify the content of {@link #mObjects}. Any write operation performed on the
     * array should be synchronized on this lock.
     */
    protected final Object mLock = new Object();
    /**
     * The list of objects that represent the data of this adapter. The content of this list is
     * referred to as "the array" in the documentation.
     */
    protected List<T> mObjects;
    /**
     * The resource indicating what views to inflate to display the content of this array adapter in
     * a drop down widget.
     */
    private int mDropDownResource;
    /**
     * The resource indicating what views to inflate to display the content of this array adapter.
     */
    private int mResource;
    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called whenever {@link
     * #mObjects} is modified.
     */
    private boolean mNotifyOnChange = true;
    /**
     * The context in which this adapter operates (usually the containing activity).
     */
    private Context mContext;
    /**
     * When not null, write operations go to this list instead of {@link #mObjects}.
     */
    protected ArrayList<T> mOriginalValues;
    /**
     * The inflater used to create the views
     */
    protected LayoutInflater mInflater;

    /**
     * Starts with an empty, growable list and resource 0 for both the normal and the drop-down
     * views.
     */
    public EnhancedArrayAdapter(Context context) {
        initAdapter(context, 0, new ArrayList<T>());
    }

    public EnhancedArrayAdapter(Context context, int resource) {
        initAdapter(context, resource, new ArrayList<T>());
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the array, so add, insert, remove and clear
     * on this adapter throw UnsupportedOperationException. replace and sort still work and write
     * through to the caller's array.
     */
    public EnhancedArrayAdapter(Context context, T[] objects) {
        initAdapter(context, 0, Arrays.asList(objects));
    }

    public EnhancedArrayAdapter(Context context, int resource, T[] objects) {
        initAdapter(context, resource, Arrays.asList(objects));
    }

    /**
     * The caller's list is kept as is, not copied, so changes the caller makes to it later show up
     * in this adapter without a notification.
     */
    public EnhancedArrayAdapter(Context context, List<T> objects) {
        initAdapter(context, 0, objects);
    }

    public EnhancedArrayAdapter(Context context, int resource, List<T> objects) {
        initAdapter(context, resource, objects);
    }

    private void initAdapter(Context context, int resource, List<T> objects) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One resource serves both getView and getDropDownView until setDropDownViewResource
        // changes the drop-down one.
        mDropDownResource = mResource = resource;
        mObjects = objects;
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        // Only the write is done under mLock; the notification runs after the lock is released.
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            } else {
                mObjects.add(object);
            }
        }
        // When notifications are off, the change stays invisible to the attached view until
        // notifyDataSetChanged is called.
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            } else {
                mObjects.addAll(collection);
            }
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the specified items at the end of the array.
     *
     * @param items The items to add at the end of the array.
     */
    public void addAll(T... items) {
        // With no items passed, nothing is added, but the adapter still notifies when
        // notifications are on.
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.addAll(mOriginalValues, items);
            } else {
                Collections.addAll(mObjects, items);
            }
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

      /**
     * Remove all elements from the array.
     */
    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            } else {
                mObjects.clear();
            }
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Checks both lists, so an object that is pending in mOriginalValues counts as contained even
     * though getPosition and getItem cannot find it.
     */
    public boolean contains(T object) {
        boolean original = false, objects = false;
        if (mOriginalValues != null) {
            original = mOriginalValues.contains(object);
        }

        if (mObjects != null) {
            objects = mObjects.contains(object);
        }

        return original || objects;
    }

    public Context getContext() {
        return mContext;
    }

      /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // Counts mObjects only, whatever mOriginalValues holds.
        return mObjects.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, mDropDownResource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        // Returns -1 when the item is absent. Matching uses equals, so with duplicates the first
        // position is returned.
        return mObjects.indexOf(item);
    }

      /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once items are inserted, removed
        // or sorted.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, mResource);
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object The object to insert into the array.
     * @param index  The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        // index must lie in 0..size; otherwise add throws IndexOutOfBoundsException.
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(index, object);
            } else {
                mObjects.add(index, object);
            }
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * @return whether or not {@link #notifyDataSetChanged()} will be called whenever the array
     * is modified.
     */
    public boolean isNotifyOnChange() {
        return mNotifyOnChange;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyDataSetChanged() {
        // Turning the flag back on here means setNotifyOnChange(false) holds only until the next
        // notification, whoever calls it.
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }

    /**
     * Creates a new view for this item.
     */
    protected abstract View newView(Context context, int position, ViewGroup parent, int resource);

    /**
     * Bind a view with values from the object at given position
     */
    protected abstract void bindView(View itemView, Context ctx, int position);

    /**
     * Remove the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        // Removes only the first element equal to object; an absent object leaves the list as it
        // is, but listeners are still notified.
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            } else {
                mObjects.remove(object);
            }
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the object at the specified index in the array.
     *
     * @param object The new object.
     * @param index  The index of the object to replace.
     */
    public void replace(T object, int index) {
        // index must lie in 0..size-1; set does not grow the list.
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.set(index, object);
            } else {
                mObjects.set(index, object);
            }
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Remove the specified object from the array.
     *
     * @param position The position of the object to remove.
     */
    public void remove(int position) {
        // This overload takes an int, so it removes by position and throws for an index out of
        // range. Callers whose T is Integer and who mean an element must use remove(T).
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(position);
            } else {
                mObjects.remove(position);
            }
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the layout resource to create the drop down views.
     *
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    /**
     * Control whether methods that change the list ({@link #add}, {@link #insert}, {@link #remove},
     * {@link #clear}) automatically call {@link #notifyDataSetChanged}.  If set to false, caller
     * must manually call notifyDataSetChanged() to have the changes reflected in the attached view.
     *
     * The default is true, and calling notifyDataSetChanged() resets the flag to true.
     *
     * @param notifyOnChange if true, modifications to the list will automatically call {@link
     *                       #notifyDataSetChanged}
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

  /**
     * Sorts the content of this adapter using the specified comparator.
     *
     * @param comparator The comparator used to sort the objects contained in this adapter.
     */
    public void sort(Comparator<? super T> comparator) {
        // Collections.sort is stable, so elements that compare equal keep their order.
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.sort(mOriginalValues, comparator);
            } else {
                Collections.sort(mObjects, comparator);
            }
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Creates a view or reuses one to be displayed in the specified position. A new view is
     * created with {@link #newView(Context, int, ViewGroup, int)} only when no view is given
     * for reuse; the view is then bound with {@link #bindView(View, Context, int)}.
     *
     * @param position         the position of the item within the adapter's data set of the item whose view we want.
     * @param convertView      the old view to reuse, if possible.
     * @param parent           the parent that this view will eventually be attached to
     * @param dropDownResource the type of view to inflate
     * @return A view corresponding to the data at the specified position.
     */
    private View obtainView(int position, View convertView, ViewGroup parent, int dropDownResource) {

        View view;
        // The resource only takes effect when a view is inflated; a recycled convertView is reused
        // as it is, even if the resource has changed since.
        if (convertView == null) {
            view = newView(mContext, position, parent, dropDownResource);
        } else {
            view = convertView;
        }

        bindView(view, mContext, position);
        return view;
    }
}
