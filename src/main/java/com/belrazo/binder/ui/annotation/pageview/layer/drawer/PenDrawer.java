/*
 * Records a freehand pen stroke as a smooth path. A valid down starts a new path, each valid move
 * adds a point and redraws, and the up finishes the stroke. Points outside the valid area are
 * skipped instead of ending the stroke, so the path goes on from the next valid point.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.annotation.svg.SmoothPath;

public class PenDrawer extends SimpleShapeDrawerBase<SmoothPath> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(isPointValid(event)) {
                mSvgElement = new SmoothPath();
                initSvgElement(mSvgElement);
                mSvgElement.addPoint(event.getX(), event.getY());
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mSvgElement != null && isPointValid(event)) {
                mSvgElement.addPoint(event.getX(), event.getY());
                drawRequired();
            }
            break;

        case MotionEvent.ACTION_UP:
            if (mSvgElement != null) {
                mDrawCallback.onDrawFinished();
            }
            break;
        }

       return mTouchResult;
    }
}
