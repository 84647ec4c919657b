package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for bauerca's drag-sort-listview: a ListView whose rows can be dragged to a new place.
 * A drag starts where the float view manager (a DragSortController) says, follows the finger, and
 * on release the drop listener hears the row's old and new positions.
 */
public class DragSortListView extends ListView {

    /** Hears a dragged row being dropped. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Makes, moves and removes the view that floats under the finger while dragging. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private DropListener mDropListener;
    private FloatViewManager mFloatViewManager;
    private boolean mDragEnabled = true;
    private int mDragFrom = INVALID_POSITION;
    private View mFloatView;
    private final Point mFloatLoc = new Point();
    private final Point mTouch = new Point();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /** Starts dragging the row at position; false when dragging is off or no float view is made. */
    public boolean startDrag(int position, int x, int y) {
        if (!mDragEnabled || mFloatViewManager == null || position == INVALID_POSITION) {
            return false;
        }
        mFloatView = mFloatViewManager.onCreateFloatView(position);
        if (mFloatView == null) {
            return false;
        }
        mDragFrom = position;
        moveFloatView(x, y);
        return true;
    }

    public boolean isDragging() {
        return mDragFrom != INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveFloatView((int) ev.getX(), (int) ev.getY());
                int to = pointToPosition(mFloatLoc.x, mFloatLoc.y);
                if (to == INVALID_POSITION) {
                    to = mFloatLoc.y < 0 ? 0 : getCount() - 1;
                }
                int from = mDragFrom;
                stopDrag();
                if (mDropListener != null) {
                    mDropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void moveFloatView(int x, int y) {
        mTouch.set(x, y);
        mFloatLoc.set(x, y);
        mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouch);
    }

    private void stopDrag() {
        if (mFloatView != null) {
            mFloatViewManager.onDestroyFloatView(mFloatView);
            mFloatView = null;
        }
        mDragFrom = INVALID_POSITION;
    }
}
