/*
 * Draws a straight line by touch. A down inside the valid area creates the element and sets its
 * start, each valid move and the final up set its end, and the up passes the line on through
 * onDrawFinished. mIsHandled is false for any event the drawer does not use.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.annotation.svg.SvgLineElement;

public class LineDrawer extends SimpleShapeDrawerBase<SvgLineElement> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Both flags are reset for every event, so the values left by an earlier event never carry
        // over.
        mTouchResult.mIsHandled = true;
        mTouchResult.mIsDrawRequired = false;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(isPointValid(event)) {
                mSvgElement = new SvgLineElement();
                initSvgElement(mSvgElement);

                mSvgElement.setStartX(event.getX());
                mSvgElement.setStartY(event.getY());
                // No redraw yet, because the line has only a start point.
                mTouchResult.mIsDrawRequired = false;
            } else {
                mTouchResult.mIsHandled = false;
                mTouchResult.mIsDrawRequired = false;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mSvgElement != null && isPointValid(event)) {
                mSvgElement.setEndX(event.getX());
                mSvgElement.setEndY(event.getY());
                drawRequired();
            } else {
                mTouchResult.mIsHandled = false;
            }
            break;

        case MotionEvent.ACTION_UP:
            if (mSvgElement != null) {
                // An up outside the valid area keeps the end point from the last move but still
                // finishes the line.
                if(isPointValid(event)) {
                    mSvgElement.setEndX(event.getX());
                    mSvgElement.setEndY(event.getY());
                    drawRequired();
                }
                if (mDrawCallback != null) {
                    mDrawCallback.onDrawFinished();
                }
            } else {
                mTouchResult.mIsHandled = false;
            }
            break;
        }

        return mTouchResult;
    }
}
