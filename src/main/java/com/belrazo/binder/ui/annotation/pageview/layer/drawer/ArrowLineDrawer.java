/*
 * Builds an arrow element from one drag. A press inside the drawable area creates the element at
 * the start point, moves update its end point and request a redraw, and the release hands the
 * result to the draw callback through onDrawFinished.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.SvgArrowElement;

public class ArrowLineDrawer extends SimpleShapeDrawerBase<SvgArrowElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent motionEvent) {
        mTouchResult.mIsHandled = false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(motionEvent)) {
                    mSvgElement = new SvgArrowElement();
                    initSvgElement(mSvgElement);
                    mSvgElement.startPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                    mTouchResult.mIsHandled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPointValid(motionEvent) && mSvgElement != null) {
                    mSvgElement.endPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                    drawRequired();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSvgElement != null) {
                    mTouchResult.mIsHandled = true;
                    // A tap with no move never sets an end point, so the element is dropped before
                    // onDrawFinished is called and draw skips it.
                    if (mSvgElement.endPoint == null) {
                        mSvgElement = null;
                    }
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }
}
