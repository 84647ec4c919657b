/*
 * Horizontal scroll view that leaves touches to its children in three cases: its listener forbids
 * scrolling, a pinch is in progress, or its gesture detector takes a single tap or double tap. An
 * IllegalArgumentException from the base class touch handling is caught and treated as not
 * handled. On each size change the first child, which must be a ViewGroup, is laid out to fill the
 * view.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.belrazo.util.Log;

public class HScroller extends HorizontalScrollView {
    public interface OnHScrollListener {
        boolean canScroll(HScroller view);
    }

    private ScaleGestureDetector scaleDetector;
    protected GestureDetector mGestureDetector;
    private HScroller.OnHScrollListener scrollListener;
    private static final String TAG = HScroller.class.getSimpleName();

    public HScroller(Context context) {
        super(context);
        initScaleGestureDetector(context);
    }

    /**
     * Returns null when there are no children. The cast is unchecked, so a first child that is not
     * a ViewGroup throws ClassCastException.
     */
    protected ViewGroup getFirstChid() {
        if (getChildCount() == 0)
            return null;
        return (ViewGroup) getChildAt(0);
    }

    /**
     * Every constructor calls this. The gesture detector gets a null handler and ignores
     * multitouch (last argument true).
     */
    protected void initScaleGestureDetector(Context context) {
        this.scaleDetector = new ScaleGestureDetector(context, new HScroller.ScaleGestureListener());
        this.mGestureDetector = new GestureDetector(context, new HScroller.GestureListener(), null,
                true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        int oldAction = ev.getAction();
        // Order matters: the listener is asked first, then the scale detector, then the tap
        // detector. Each early return passes the event on to the children.
        if ((this.scrollListener != null) && (!this.scrollListener.canScroll(this))) {
            return false;
        }
        // isInProgress is read only when the scale detector reports that it handled the event.
        if ((scaleDetector.onTouchEvent(ev)) && this.scaleDetector.isInProgress()) {
            return false;
        }
        // GestureListener returns true for single tap up and double tap, so those taps go to the
        // children instead of starting a scroll.
        if (mGestureDetector.onTouchEvent(ev)) {
            return false;
        }
        // An IllegalArgumentException from the base class turns into "not intercepted", leaving
        // the event to the children.
        try {
            bRet = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            bRet = false;
        }

        Log.d(TAG,
                "MXHScrollView",
                "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev="
                        + ev.getAction() + " oldAction=" + oldAction);

        return bRet;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        Log.d(TAG, "HScrollView",
                "onSizeChanged width=" + getWidth() + " height=" + getHeight());

        if (getChildCount() > 0) {
            ViewGroup child = (ViewGroup) getChildAt(0);
            if (child.getWidth() != 0) {
                child.getHeight();
            }
        }
        // The first child is laid out at the origin with the new width and height, overriding its
        // own measured size.
        ViewGroup legacyContent = getFirstChid();
        if (legacyContent != null) {
            legacyContent.layout(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bRet = false;

        // An IllegalArgumentException from the base class is logged and reported as not handled.
        try {
            int oldAction = event.getAction();

            bRet = super.onTouchEvent(event);
            Log.d(TAG, "MXHScrollView", "ScrollView onTouchEvent bRet=" + bRet
                    + " ev=" + event.getAction() + " oldAction=" + oldAction);

            return bRet;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "MXHScrollView", "e=" + e.getMessage());

            return false;
        }
    }

    public void setOnHScrollListener(HScroller.OnHScrollListener listener) {
        this.scrollListener = listener;
    }


    public HScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleGestureDetector(context);
    }

    public HScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleGestureDetector(context);
    }

    /**
     * Returning true marks both taps as consumed, which makes mGestureDetector.onTouchEvent return
     * true in onInterceptTouchEvent.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Log.d(HScroller.TAG, "", "VScrollView onDoubleTap");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.d(HScroller.TAG, "", "VScrollView onSingleTapUp");
            return true;
        }
    }

    /**
     * onScaleBegin returns true so the scale detector accepts the gesture and isInProgress becomes
     * true, which is the state onInterceptTouchEvent checks.
     */
    public class ScaleGestureListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }
}
