/*
 * Backs a binder chooser list that can be sorted and filtered by text. sort orders items with the
 * comparator: first the binder whose id was given to setCurrentBinderId, then by most recent
 * activity, then by display title. Filtering runs through BinderFilter, which snapshots the full
 * list on first use and keeps entries whose display title contains the filter text, ignoring case.
 * Rows fall into two view types, depending on whether the binder is a conversation.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BindersAdapter extends FilterableArrayAdapter<UserBinder> {

    public BindersAdapter(Context context) {
        super(context);
    }

    /**
     * Activity time is the last feed timestamp when it is positive, otherwise the updated time,
     * and larger values sort first. For example, A with feed time 0 and updated time 200 against B
     * with feed time 150 gives A a time of 200, so A comes first. Equal times fall back to
     * case-insensitive title order, and a null title on either side leaves the pair equal.
     */
    private Comparator<UserBinder> comparator = new Comparator<UserBinder>() {

        @Override
        public int compare(UserBinder binderA, UserBinder binderB) {
            // move current binder to the top
            if (isCurrentBinder(binderA)) {
                // The current binder ranks first on either side, and if both match, A is placed
                // first.
                return -1;
            } else if (isCurrentBinder(binderB)) {
                return 1;
            }
            // compare last post time
            long timeA = binderA.getLastFeedTimestamp() > 0 ? binderA.getLastFeedTimestamp() : binderA.getUpdatedTime();
            long timeB = binderB.getLastFeedTimestamp() > 0 ? binderB.getLastFeedTimestamp() : binderB.getUpdatedTime();
            // sort by last post time desc.
            if (timeA > timeB) {
                return -1;
            } else if (timeA < timeB) {
                return 1;
            }

            String titleA = BinderUtil.getDisplayTitle(binderA);
            String titleB = BinderUtil.getDisplayTitle(binderB);
            if (titleA != null && titleB != null) {
                return titleA.compareToIgnoreCase(titleB);
            }
            return 0;
        }
    };

    /**
     * Null or empty means no binder is pinned to the top.
     */
    private String currentBinderId;

    public class ViewHolder {

        public RoundedImageView icon;
        public BinderCoverContainer cover;
        public TextView text;
        public TextView text2;
        public ImageView accessory;
        public ImageView extIndicator;

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        return null;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
    }

    private boolean scrolling = false;

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setCurrentBinderId(String binderId) {
        this.currentBinderId = binderId;
    }

    public void sort() {
        super.sort(comparator);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Conversation binders use view type 1, while other binders and null items use type 0,
        // which fits the count of two above.
        UserBinder binder = super.getItem(position);
        if (binder == null) {
            return 0;
        }
        if (binder.isConversation()) {
            return 1;
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once on first request and reused for every later call.
        if (mFilter == null) {
            mFilter = new BinderFilter();
        }
        return mFilter;
    }

    /**
     * Entries without a display title never match, even when the filter is empty. Matching is a
     * substring test on lowercased text, so the filter "ab" matches the title "Lab Notes".
     */
    @Override
    protected boolean isMatched(UserBinder item) {
        String title = BinderUtil.getDisplayTitle(item);
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }
        String prefixValue = title.toLowerCase(Locale.ENGLISH);

        String prefixString = mFilterString.toString().toLowerCase(Locale.ENGLISH);
        if (prefixValue.indexOf(prefixString) != -1) {
            return true;
        }
        return false;
    }

    private class BinderFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filtering run copies the current items as the unfiltered source, and later
            // runs start from that copy.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<UserBinder>(mObjects);
                }
            }

            // An empty query returns a copy of the full list without calling isMatched, so
            // untitled binders remain visible in this case.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<UserBinder> list;
                synchronized (mLock) {
                    list = new ArrayList<UserBinder>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<UserBinder> values;
                synchronized (mLock) {
                    values = new ArrayList<UserBinder>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<UserBinder> newValues = new ArrayList<UserBinder>();

                for (int i = 0; i < count; i++) {
                    final UserBinder value = values.get(i);
                    // isMatched reads mFilterString rather than the prefix passed in here, so that
                    // field must hold the same query text.
                    if (isMatched(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mObjects = (List<UserBinder>) results.values;
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    private boolean isCurrentBinder(UserBinder binder) {
        if (TextUtils.isEmpty(currentBinderId)) {
            return false;
        }
        return TextUtils.equals(currentBinderId, binder.getBinderId());
    }
}
