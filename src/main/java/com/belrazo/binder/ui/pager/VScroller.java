/*
 * A vertical ScrollView that runs touch events through a tap gesture detector and a pinch
 * detector, and lets an optional OnVScrollListener veto them. shouldHandleTouch is the shared
 * gate. dispatchTouchEvent uses it to decide whether to also call onTouchEvent after a handled
 * dispatch. onInterceptTouchEvent calls it only to keep both detectors fed. Taps, double taps and
 * active pinches are consumed by the detectors and skip that extra call.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.belrazo.util.Log;

public class VScroller extends ScrollView {
    private static final String logTag = VScroller.class.getSimpleName();

    /**
     * Its listener returns true for single tap up and double tap, and that is what makes
     * shouldHandleTouch treat those events as not for scrolling.
     */
    protected GestureDetector mGestureDetector;

    private ScaleGestureDetector scaleGestureDetector;

    private OnVScrollListener vScrollListener;

    public VScroller(Context context) {
        super(context);
        initScaleGestureDetector(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children and the normal ScrollView path see the event first; the extra onTouchEvent call
        // is considered only when that dispatch reports the event as handled.
        boolean bRet = super.dispatchTouchEvent(ev);
        Log.d(logTag, "MXScrollView", "ScrollView dispatchTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
        if (bRet) {
            if (shouldHandleTouch(ev))
                onTouchEvent(ev);
        }
        return bRet;
    }

    /**
     * Returns null for an empty scroller; otherwise it casts the first child, so a child that is
     * not a ViewGroup throws ClassCastException here.
     */
    protected ViewGroup getFirstChid() {
        if (getChildCount() == 0)
            return null;
        else
            return (ViewGroup)getChildAt(0);
    }

    public VScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleGestureDetector(context);
    }

    protected void initScaleGestureDetector(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        mGestureDetector = new GestureDetector(context, new GestureListener(), null, true);
    }

    public VScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleGestureDetector(context);
    }

    /**
     * Never intercepts the touch stream; only feeds the event to the gesture detectors.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The result is discarded; the call only keeps the gesture and scale detectors in step
        // with events routed through interception.
        shouldHandleTouch(ev);

        // super is still called so ScrollView can update its own drag tracking, though its answer
        // is only logged.
        boolean bRet = super.onInterceptTouchEvent(ev);
        Log.d(logTag, "MXScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction());

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        try {
            bRet = super.onTouchEvent(ev);
        }
        catch (IllegalArgumentException e) {
            // ignored, the event is treated as not handled
        }
        Log.d(logTag, "MXScrollView", "ScrollView onTouchEvent bRet=" + bRet);
        return bRet;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d(logTag, "VScrollView", "onSizeChanged width=" + getWidth() + " height=" + getHeight());
        Log.d(logTag, "VScrollView", "onSizeChanged w:h=(" + w + ":" + h + ") oldwh=(" + oldw + ":" + oldh);

        // After a size change the first child is laid out to exactly the scroller's new bounds at
        // the origin, e.g. 1080x1920 gives layout(0, 0, 1080, 1920).
        final ViewGroup firstT = getFirstChid();
        if(firstT!=null) {
            firstT.layout(0, 0, w, h);
        }
    }

    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Accepting the scale begin lets isInProgress become true, which shouldHandleTouch
            // uses to hold back scrolling during a pinch.
            return true;
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(logTag, "", "VScrollView onDoubleTap");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(logTag, "", "VScrollView onSingleTapUp");
            return true;
        }
    }

    public void setOnVScrollListener(OnVScrollListener l) {
        vScrollListener = l;
    }

    /**
     * Order matters: a listener veto returns before either detector sees the event. Next, a pinch
     * in progress blocks scrolling. Last, any event the gesture listener consumes, a single tap up
     * or double tap, blocks it too; other events such as moves return true.
     */
    private boolean shouldHandleTouch(MotionEvent e) {
        OnVScrollListener l = vScrollListener;
        if (l != null && !l.canScroll(this)) {
            return false;
        }

        if (scaleGestureDetector.onTouchEvent(e) && scaleGestureDetector.isInProgress()) {
            return false;
        }

        return !mGestureDetector.onTouchEvent(e);
    }

    public interface OnVScrollListener {
        /**
         * Callback will be executed before handling touch event.
         * If return value is true, the scroller will go check any touches gestures to scroll its content.
         *
         * @param scroller the scroller asking.
         * @return return whether to process the touch gesture.
         */
        boolean canScroll(VScroller scroller);
    }
}
