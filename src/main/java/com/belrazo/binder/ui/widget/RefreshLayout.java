/*
 * SwipeRefreshLayout that adds a load-more footer to a ListView and starts a load when the user
 * lifts a finger after pushing the list upward at its end. dispatchTouchEvent records the raw Y of
 * down and up events before normal dispatch. On up, canLoadMore checks the bottom position, pull
 * distance, loading state and enable flags, and setLoading(true) then stops the refresh spinner,
 * scrolls to the last row, calls the listener and shows the footer's progress bar. The caller must
 * call setChildView before touches arrive and setLoading(false) once loading ends, which restores
 * the footer text.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrazo.sdk.R;

public class RefreshLayout extends SwipeRefreshLayout {
    /**
     * System touch slop in pixels; an upward move of at least this much counts as a pull.
     */
    private final int touchSlop;

    private ListView listView;
    private float downY;
    private float upY;
    private OnLoadListener loadListener;
    private Context context;

    private View footerView;
    private TextView footerText;
    private ProgressBar progressBar;

    private boolean touchEnabled = true;
    private boolean loading = false;
    private boolean footerAdded = false;
    private boolean loadMoreEnabled = true;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initFooter();
    }

    private void initFooter() {
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_refresh_listview_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.text_more);
        progressBar = (ProgressBar) footerView.findViewById(R.id.load_progress_bar);

        footerText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the footer text starts a load directly; setting loading keeps the swipe
                // path from starting another load until setLoading(false).
                if (footerText != null) {
                    footerText.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                loading = true;
                loadListener.onLoad();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                upY = event.getRawY();
                if (canLoadMore() && touchEnabled) {
                    startLoading();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setChildView(ListView listView) {
        this.listView = listView;
        listView.addFooterView(footerView);
        footerAdded = true;
    }

    /**
     * Replaces only the stored reference; the new view is not attached here, and footerText and
     * progressBar still point into the footer inflated in initFooter.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setIsTouchEnable(boolean isEnable) {
        touchEnabled = isEnable;
    }

    public void setLoadMoreEnable(boolean flag) {
        // Repeated calls with the same value return early, and footerAdded keeps the footer from
        // being added to the list twice.
        if (flag == loadMoreEnabled) {
            return;
        }
        loadMoreEnabled = flag;
        if (flag) {
            footerView.setVisibility(View.VISIBLE);
            if (!footerAdded) {
                listView.addFooterView(footerView);
            }
            footerAdded = true;
        } else {
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void setLoading(boolean loading) {
        // Does nothing before setChildView has supplied the list.
        if (listView == null) {
            return;
        }
        this.loading = loading;
        if (loading) {
            if (isRefreshing()) {
                setRefreshing(false);
            }
            // Jumps to the last adapter row, which after addFooterView includes the footer, so the
            // progress bar comes into view.
            listView.setSelection(listView.getAdapter().getCount() - 1);
            loadListener.onLoad();
            if (footerText != null)
                footerText.setVisibility(View.GONE);
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

        } else {
            // Clearing the recorded positions keeps an old pull distance from counting toward the
            // next one.
            downY = 0;
            upY = 0;
            if (footerText != null)
                footerText.setVisibility(View.VISIBLE);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    private void startLoading() {
        if (loadListener != null) {
            setLoading(true);
        }
    }

    private boolean isAtBottom() {
        // True when the last adapter row is the last visible one and its bottom edge lies within
        // the list's height, that is, when it is fully shown; an empty list gives false.
        return (listView.getCount() > 0 && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight());
    }

    private boolean isPullEnough() {
        // downY minus upY is positive for an upward swipe: with a slop of 8, a down at 500 and an
        // up at 480 give 20, which is enough.
        return (downY - upY) >= touchSlop;
    }

    private boolean canLoadMore() {
        return isAtBottom() && !loading && isPullEnough() && loadMoreEnabled;
    }

    public static interface OnLoadListener {
        void onLoad();
    }
}
