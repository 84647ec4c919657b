/*
 * Draws an ellipse from one drag. The press point and the current point are opposite corners of
 * its bounding box, and the center and radii are recomputed from them on each move and on release.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.SvgEllipseElement;

public class EllipseDrawer extends SimpleShapeDrawerBase<SvgEllipseElement> {

    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

    @Override
    public TouchResult onTouchEvent(MotionEvent motionEvent) {
        mTouchResult.mIsHandled = false;
        mTouchResult.mIsDrawRequired = false;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(motionEvent)) {
                    mapPoint(startPoint, motionEvent);
                    mSvgElement = new SvgEllipseElement();
                    initSvgElement(mSvgElement);
                    mTouchResult.mIsHandled = true;
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isPointValid(motionEvent) && mSvgElement != null) {
                    mapPoint(endPoint, motionEvent);
                    // E.g. start (10,20) and end (50,80) give center (30,50) with radii 20 and 30;
                    // abs keeps the radii positive when dragging up or left.
                    mSvgElement.setCenterX((startPoint.x + endPoint.x) / 2f);
                    mSvgElement.setCenterY((startPoint.y + endPoint.y) / 2f);
                    mSvgElement.setRadiusX(Math.abs(startPoint.x - endPoint.x) / 2f);
                    mSvgElement.setRadiusY(Math.abs(startPoint.y - endPoint.y) / 2f);
                    drawRequired();

                }
                // The release finishes the drawing even when its point lies outside the drawable
                // area; the last valid geometry is kept.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if(mSvgElement != null) {
                        mDrawCallback.onDrawFinished();
                    }
                }
                break;
        }
        return mTouchResult;
    }
}
