/*
 * Shows one video thumb per roster in a strip that scrolls sideways. Thumbs are laid out left to
 * right from a running scroll offset. Every touch goes to a gesture detector: a drag adds to
 * mNextX, while a fling or scrollTo drives a Scroller. Each onLayout clamps mNextX to
 * 0..maxScrollX, moves all children by the change from mCurrentX and posts itself again while the
 * scroller runs. Once the scroller has finished, a layout reports the end of scrolling and tells
 * the listener whether each thumb is mostly visible. Thumbs come from setRosters and the onRoster
 * methods, not from an adapter.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MXVideoThumbsListView is a TOP-LEFT-justified linear list view,
 * and it is scrollable view in horizontal orientation which contains thumbs of videos.
 */
public class MXVideoThumbsListView extends AdapterView<ListAdapter> {
    private static final String TAG = MXVideoThumbsListView.class.getSimpleName();


    protected ListAdapter mAdapter;
    /**
     * Only ever set to -1 in this code, so the tap position leftViewIndex + 1 + i equals the child
     * index.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    /**
     * Largest allowed mNextX: the total thumb width minus this view's width, or 0 when all thumbs
     * fit.
     */
    private int maxScrollX = 0;
    /**
     * Left edge of the first child. Each layout that has children adds mCurrentX - mNextX, so
     * after a 30px scroll it moves from 0 to -30.
     */
    private int displayOffset = 0;
    protected Scroller mItemsScroller;
    protected int mCurrentX;
    /**
     * Target scroll offset. Drags raise or lower it, the scroller drives it during flings and
     * scrollTo, and onLayout clamps it before applying it.
     */
    protected int mNextX;

    private GestureDetector gestureDetector;
    private OnVideoThumbsListListener videoThumbsListener;
    private OnItemClickListener onItemClickListener;
    OnItemChangedListener onItemChangedListener;
    /**
     * Thumb view for each roster id, used to find the view again on update and removal, and to
     * avoid a second view when an id is added again.
     */
    private Map<String, View> rosterViews = new HashMap<String, View>();
    /**
     * Roster count here sets the content width; setRosters stores the caller's list reference.
     */
    private List<MXVideoRoster> rosters = new ArrayList<MXVideoRoster>();
    private int lastWidth = 0;

    /**
     * Set on the first drag event and cleared in finishScroll, so onScrollStarted fires once until
     * a layout finds the scroller finished.
     */
    private boolean isScrolling = false;
    private int selectedPosition = INVALID_POSITION;

    /**
     * Posted from onLayout while the scroller is running, so layout runs again on a later frame
     * and the animation keeps moving the thumbs.
     */
    private Runnable requestLayoutTask = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public MXVideoThumbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MXVideoThumbsListView(Context context) {
        super(context);
        init();
    }

    /**
     * gestureListener is a field initializer, which runs before the constructor body calls this
     * method, so the detector gets a listener that is not null.
     */
    private synchronized void init() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        maxScrollX = 0;
        mItemsScroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Sends every touch event to the gesture detector and never on to the children, so
     * onSingleTapConfirmed resolves taps on thumbs. Returning the detector's result keeps the
     * gesture arriving after onDown returns true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Stops a fling or scrollTo animation where it is. The extra layout is requested only when a
     * scroll listener is set.
     */
    public void forceStopScroll() {
        mItemsScroller.forceFinished(true);
        if (null != videoThumbsListener) {
            requestLayout();
        }
    }

    /**
     * No adapter is kept: this returns null, setAdapter ignores its argument, and thumbs come from
     * the roster methods.
     */
    @Override
    public ListAdapter getAdapter() {
        return null;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * Stores the position without a new layout; taps also update it in onSingleTapConfirmed.
     */
    @Override
    public void setSelection(int position) {
        Log.d(TAG, "setSelection position=" + position);
        selectedPosition = position;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {

    }

    private void refresh() {
        invalidate();
        requestLayout();
    }

    /**
     * Runs on each layout in which the scroller is finished, so listeners can be called again for
     * thumbs that did not move. Thumbs are reported only when onItemChangedListener is set.
     */
    private void finishScroll() {
        Log.d(TAG, "onScrollEnded mLeftViewIndex=" + leftViewIndex + " mRightViewIndex="
                + rightViewIndex + " adapter=" + rosters.size() + " viewCnt="
                + getChildCount());
        isScrolling = false;
        if (null != videoThumbsListener) {
            videoThumbsListener.onScrollEnded();
        }

        for (int i = 0; null != onItemChangedListener && i < getChildCount(); i++) {
            // The cast relies on children coming from onRosterAdded, which creates
            // MXVideoThumbItem views.
            MXVideoThumbItem viewItem = (MXVideoThumbItem) getChildAt(i);
            int halfThumbW = viewItem.getWidth() / 2;
            // A thumb counts as displayed when its center lies strictly inside 0..width. A 100px
            // thumb at left -40 gives 60 - 50 = 10 > 0 and is shown; at left -60 it gives -10 and
            // is hidden.
            if ((viewItem.getRight() - halfThumbW) > 0
                    && (viewItem.getLeft() + halfThumbW) < getWidth()) {
                onItemChangedListener.onItemDisplay(viewItem);
            } else {
                onItemChangedListener.onItemHidden(viewItem);
            }
        }
    }

    /**
     * Uses the first child's measured width for every roster. For example, 5 rosters of 120px in a
     * 400px view give 600 - 400 = 200.
     */
    private void updateMaxScrollX() {
        if (rosters.size() > 0 && getChildCount() > 0) {
            int thumbW = getChildAt(0).getMeasuredWidth();
            int totalW = rosters.size() * thumbW;
            if (totalW > getWidth()) {
                maxScrollX = totalW - getWidth();
            } else {
                maxScrollX = 0;
            }
        } else {
            maxScrollX = 0;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.widget.AdapterView#setOnItemSelectedListener(OnItemSelectedListener)
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    }

    /**
     * {@inheritDoc}
     *
     * @see android.widget.AdapterView#setOnItemClickListener(OnItemClickListener)
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnVideoListViewListener(OnVideoThumbsListListener listener) {
        this.videoThumbsListener = listener;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean result = super.onDoubleTap(e);
            Log.d("HoritonztailList", "TTT onDoubleTap e=" + e);
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return MXVideoThumbsListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return MXVideoThumbsListView.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {

            // Locks the same monitor as onLayout and scrollTo. A positive distanceX (finger moving
            // left) raises mNextX and shifts the thumbs left.
            synchronized (MXVideoThumbsListView.this) {
                mNextX += (int) distanceX;
            }
            if (!isScrolling) {
                isScrolling = true;
                // Reported only when videoThumbsListener is set.
                if (null != videoThumbsListener) {
                    videoThumbsListener.onScrollStarted();
                }
            }
            requestLayout();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View thumbView = getChildAt(i);
                int left = thumbView.getLeft();
                int right = thumbView.getRight();
                int top = thumbView.getTop();
                int bottom = thumbView.getBottom();
                viewRect.set(left, top, right, bottom);
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    if (MXVideoThumbsListView.this.onItemClickListener != null) {
                        // Example: a tap on the third child gives -1 + 1 + 2 = 2.
                        int position = leftViewIndex + 1 + i;
                        MXVideoThumbsListView.this.onItemClickListener.onItemClick(
                                MXVideoThumbsListView.this,
                                thumbView, position, position);
                        // Selection and relayout happen only when a click listener is set; a tap
                        // outside every thumb changes nothing.
                        selectedPosition = position;
                        requestLayout();
                    }
                    break;
                }
            }
            return true;
        }
    };

    protected View newView(int position) {
        Log.d(TAG, "newView position=" + position);
        View newView = new MXVideoThumbItem(getContext());
        newView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        return newView;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputes the scroll limit when the right edge changes, on the first layout (rosters
        // set before it were measured against a zero width) and, for example, on rotation.
        if (lastWidth != r) {
            updateMaxScrollX();
        }
        lastWidth = r;

        // Advances a running fling or scrollTo to the current time and takes its position as the
        // target.
        if (mItemsScroller.computeScrollOffset()) {
            mNextX = mItemsScroller.getCurrX();
        }

        // Reaching either end stops the scroller so a fling does not keep pushing past the edge.
        if (mNextX < 0) {
            mNextX = 0;
            forceStopScroll();
        }

        if (mNextX > maxScrollX) {
            mNextX = maxScrollX;
            forceStopScroll();
        }

        // Example: mCurrentX 100 and mNextX 130 give -30, which moves every thumb 30px left.
        int xDelta = mCurrentX - mNextX;
        Log.d(TAG, "onLayout currentX=" + mCurrentX + " mNextX=" + mNextX + " dx="
                + xDelta);
        layoutChildren(xDelta);
        mCurrentX = mNextX;

        // While the scroller runs, layout is posted again for the next step. Once it has finished,
        // finishScroll runs on this layout and every later one, including layouts after drags or
        // roster changes.
        if (!mItemsScroller.isFinished()) {
            post(requestLayoutTask);
        } else {
            Log.w(TAG, "onLayout scroll is finished");
            finishScroll();
        }
    }

    /**
     * Inserts the child at viewPos and measures it to at most this view's size. An index past the
     * end returns before adding or measuring.
     */
    private void addAndMeasureView(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        if (viewPos > getChildCount()) {
            return;
        }

        addViewInLayout(child, viewPos, params, true);

        // Before the first layout this view's size is 0, so thumbs are measured against zero;
        // onLayout recomputes maxScrollX once the width changes.
        final int closeButtonW = getWidth();
        final int closeButtonH = getHeight();
        int widthSpec =
                MeasureSpec.makeMeasureSpec(closeButtonW, MeasureSpec.AT_MOST);
        int heightSpec =
                MeasureSpec.makeMeasureSpec(closeButtonH, MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Places all children side by side from displayOffset, each at its measured size with top 0.
     * Children outside the view stay attached and laid out.
     */
    private void layoutChildren(int dx) {
        int childCnt = getChildCount();
        if (childCnt > 0) {
            displayOffset += dx;
            Log.d(TAG, "TAG mDisplayOffset=" + displayOffset);
            int leftDx = displayOffset;
            for (int i = 0; i < childCnt; i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(leftDx, 0, leftDx + childWidth, child.getMeasuredHeight());
                leftDx += childWidth;
            }
        }
    }


    /**
     * A touch stops any running fling. Returning true makes the detector report the scroll and
     * fling events that follow.
     */
    protected boolean onDown(MotionEvent e) {
        forceStopScroll();
        return true;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        synchronized (MXVideoThumbsListView.this) {
            // Velocity is negated because a rightward fling must lower the offset; the fling is
            // bounded to 0..maxScrollX.
            mItemsScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
        }
        requestLayout();
        return true;
    }

    /**
     * Sets maxScrollX from this thumb's width times rosters.size(), so the roster is expected to
     * be in rosters already.
     */
    public void onRosterAdded(MXVideoRoster roster) {
        int rosterIndex = 0;
        int itemWidth = 0;
        // When a view already exists for this roster id, its measured width is used.
        View view = rosterViews.get(roster.getRosterId());//reused exist roster this time
        if (view == null) {
            // A roster absent from rosters gives -1, which addViewInLayout treats as appending at
            // the end.
            rosterIndex = rosters.indexOf(roster);
            MXVideoThumbItem thumbView = (MXVideoThumbItem) newView(rosterIndex);
            rosterViews.put(roster.getRosterId(), thumbView);
            addAndMeasureView(thumbView, rosterIndex);
            thumbView.setRoster(roster);
            itemWidth = thumbView.getMeasuredWidth();
        } else {
            itemWidth = view.getMeasuredWidth();
        }
        int totalWidth = itemWidth * rosters.size();
        if (totalWidth > this.getWidth()) {
            maxScrollX = totalWidth - this.getWidth();
        } else {
            maxScrollX = 0;
        }
        refresh();
    }

    /**
     * Drops the thumb for this id, reports it hidden and detaches it; the rosters list is left
     * unchanged.
     */
    public void onRosterRemoved(MXVideoRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }

        View view = rosterViews.get(roster.getRosterId());
        if (view == null) {
            return;
        }

        // Shrinks the limit by one thumb width, floored at 0: 200 with a 120px thumb becomes 80.
        maxScrollX = maxScrollX - view.getMeasuredWidth();
        if (maxScrollX < 0) {
            maxScrollX = 0;
        }

        rosterViews.remove(roster.getRosterId());
        if (null != onItemChangedListener) {
            onItemChangedListener.onItemHidden((MXVideoThumbItem) view);
        }

        this.removeViewInLayout(view);
        refresh();
    }

    /**
     * Rebinds the existing thumb to the new roster data; ids without a thumb are ignored.
     */
    public void onRosterUpdated(MXVideoRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }
        MXVideoThumbItem thumbView =
                (MXVideoThumbItem) this.rosterViews.get(roster.getRosterId());
        if (thumbView == null) {
            return;
        }
        thumbView.setRoster(roster);
        refresh();
    }

    /**
     * Animates from the current target to scrollX over the Scroller's default duration; onLayout
     * clamps each step.
     */
    public synchronized void scrollTo(int scrollX) {
        mItemsScroller.startScroll(mNextX, 0, scrollX - mNextX, 0);
        requestLayout();
    }

    /**
     * When the previous list was non-empty, old thumbs are reported hidden and detached. One thumb
     * is then added per roster in list order, and null leaves no thumbs.
     */
    public void setRosters(List<MXVideoRoster> rosters) {
        if (this.rosters.size() > 0) {
            rosterViews.clear();
            for (int i = 0; i < getChildCount(); i++) {
                if (null != onItemChangedListener) {
                    onItemChangedListener.onItemHidden((MXVideoThumbItem) getChildAt(i));
                }
            }
            removeAllViewsInLayout();
        }
        this.rosters = (null == rosters) ? new ArrayList<MXVideoRoster>() : rosters;

        if (null == rosters) {
            return;
        }
        for (MXVideoRoster r : rosters) {
            onRosterAdded(r);
        }
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        this.onItemChangedListener = listener;
    }

    /**
     * Listener notified when this thumbs list starts or stops scrolling.
     */
    public interface OnVideoThumbsListListener {
        /**
         * Called when the user starts scrolling this list.
         */
        public void onScrollStarted();

        /**
         * Called from finishScroll on every layout while the scroller is finished, so it can fire
         * without an onScrollStarted before it.
         */
        public void onScrollEnded();

    }

    /**
     * Told after a layout whether each thumb has at least half its width inside the view, and told
     * hidden when thumbs are removed or replaced.
     */
    public interface OnItemChangedListener {
        void onItemDisplay(MXVideoThumbItem item);

        void onItemHidden(MXVideoThumbItem item);
    }
}
