package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for sephiroth74's HListView: the adapter's items in a row that scrolls sideways, with
 * single or multiple choice shown as the checked items' activated state.
 */
public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private int mChoiceMode = AbsListView.CHOICE_MODE_NONE;
    private final java.util.Set<Integer> mChecked = new java.util.HashSet<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        mChecked.clear();
        refreshChecked();
    }

    public void setItemChecked(int position, boolean checked) {
        if (mChoiceMode == AbsListView.CHOICE_MODE_NONE) {
            return;
        }
        if (mChoiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            mChecked.clear();
        }
        if (checked) {
            mChecked.add(position);
        } else {
            mChecked.remove(position);
        }
        refreshChecked();
    }

    /** Scrolls the item at position into view. */
    public void setSelection(int position) {
        final View child = mRow.getChildAt(position);
        if (child != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(child.getLeft(), 0);
                }
            });
        }
    }

    private void fill() {
        mRow.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            final View item = mAdapter.getView(i, null, mRow);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemChecked(position, true);
                    performItemClick(item, position);
                }
            });
            mRow.addView(item);
        }
        refreshChecked();
    }

    private void refreshChecked() {
        for (int i = 0; i < mRow.getChildCount(); i++) {
            mRow.getChildAt(i).setActivated(mChecked.contains(i));
        }
    }
}
