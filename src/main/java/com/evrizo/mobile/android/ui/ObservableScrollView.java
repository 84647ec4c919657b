/*
 * A sticky scroll view that reports its vertical offset with the same previous-plus-current sum as
 * ObservableListView. It forwards every scroll change to an AbsListView.OnScrollListener so
 * list-style listeners can be reused.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;

public class ObservableScrollView extends StickyScrollView {

    int lastOffset;
    private AbsListView.OnScrollListener scrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        // Passes the platform scroll view style so the view is styled like a standard ScrollView.
        super(context, attrs, android.R.attr.scrollViewStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int computeVerticalScrollOffset() {
        int offset = super.computeVerticalScrollOffset();
        int total = lastOffset + offset;
        lastOffset = offset;

        return total;
    }

    public int getScrollOffset() {
        return this.computeVerticalScrollOffset();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets a null view and zero counts, so it must read positions from this view,
        // for example through getScrollOffset.
        if (scrollListener != null)
            scrollListener.onScroll(null, 0, 0, 0);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }
}
