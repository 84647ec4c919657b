/*
 * Draws a rounded rectangle by dragging. A valid down fixes one corner in startPoint, each valid
 * move and the final up set the opposite corner in endPoint, and updateRect turns the two corners
 * into left, top, width and height. An up reports the shape finished whenever one was started.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.RectElement;

public class RectDrawer extends DrawerBase<RectElement> {
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

    private void updateRect() {
        // min and abs let the drag go in any direction and still give a size that is not negative:
        // start (100, 50) and end (40, 80) give left 40, top 50, width 60 and height 30.
        mSvgElement.setLeft(Math.min(startPoint.x, endPoint.x));
        mSvgElement.setTop(Math.min(startPoint.y, endPoint.y));
        mSvgElement.setWidth(Math.abs(startPoint.x - endPoint.x));
        mSvgElement.setHeight(Math.abs(startPoint.y - endPoint.y));
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsHandled = true;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(isPointValid(event)) {
                RectElement rectElement = new RectElement();
                mSvgElement = rectElement;
                initSvgElement(rectElement);
                // Each new rectangle gets corner radii of 4.
                rectElement.setRx(4.0f);
                rectElement.setRy(4.0f);
                startPoint.x = event.getX();
                startPoint.y = event.getY();
            } else {
                mTouchResult.mIsHandled = false;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mSvgElement != null && isPointValid(event)) {
                endPoint.x = event.getX();
                endPoint.y = event.getY();
                updateRect();
                drawRequired();
            } else {
                mTouchResult.mIsHandled = false;
            }
            break;

        case MotionEvent.ACTION_UP:
            // An up outside the valid area keeps the corner from the last move but still finishes
            // the shape.
            if (isPointValid(event) && mSvgElement != null) {
                endPoint.x = event.getX();
                endPoint.y = event.getY();
                updateRect();
                drawRequired();
            }

            if(mSvgElement != null) {
                mDrawCallback.onDrawFinished();
            }
            break;
        }

        return mTouchResult;
    }
}
