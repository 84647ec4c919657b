package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Stand-in for bauerca's DragSortController: starts a drag when a row is touched on its drag
 * handle (with the drag init mode: 0 on down, 1 on drag, 2 on long press), and shows a snapshot of
 * the row as the float view.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView mListView;
    private int mDragHandleId;
    private boolean mSortEnabled = true;
    private int mBackgroundColor;
    private int mDragInitMode = ON_DOWN;
    private int mHitPosition = AdapterView.INVALID_POSITION;
    private long mDownTime;

    public DragSortController(DragSortListView listView) {
        mListView = listView;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    /** The row whose drag handle is under the touch, or INVALID_POSITION. */
    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = mListView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        View handle = mDragHandleId == 0 || row == null ? row : row.findViewById(mDragHandleId);
        if (handle == null) {
            return AdapterView.INVALID_POSITION;
        }
        int[] rowLoc = new int[2];
        int[] handleLoc = new int[2];
        row.getLocationOnScreen(rowLoc);
        handle.getLocationOnScreen(handleLoc);
        int left = row.getLeft() + handleLoc[0] - rowLoc[0];
        int top = row.getTop() + handleLoc[1] - rowLoc[1];
        boolean inside = x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
        return inside ? position : AdapterView.INVALID_POSITION;
    }

    /** Where a drag would start for this touch; INVALID_POSITION for none. */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!mSortEnabled || !mListView.isDragEnabled() || mListView.isDragging()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHitPosition = startDragPosition(ev);
                mDownTime = ev.getEventTime();
                if (mDragInitMode == ON_DOWN && mHitPosition != AdapterView.INVALID_POSITION) {
                    return mListView.startDrag(mHitPosition, (int) ev.getX(), (int) ev.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHitPosition == AdapterView.INVALID_POSITION) {
                    break;
                }
                boolean longPressed = ev.getEventTime() - mDownTime >= android.view.ViewConfiguration.getLongPressTimeout();
                if (mDragInitMode == ON_DRAG || (mDragInitMode == ON_LONG_PRESS && longPressed)) {
                    return mListView.startDrag(mHitPosition, (int) ev.getX(), (int) ev.getY());
                }
                break;
            default:
                mHitPosition = AdapterView.INVALID_POSITION;
                break;
        }
        return false;
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        row.setPressed(false);
        row.setDrawingCacheEnabled(true);
        Bitmap snapshot = row.getDrawingCache() == null ? null : Bitmap.createBitmap(row.getDrawingCache());
        row.setDrawingCacheEnabled(false);
        ImageView floatView = new ImageView(mListView.getContext());
        floatView.setBackgroundColor(mBackgroundColor);
        floatView.setImageBitmap(snapshot);
        return floatView;
    }

    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
    }
}
