/*
 * Erases elements under the finger: each down, move or up inside the drawable area asks the select
 * callback to erase at that point and requests a redraw, while draw paints nothing.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.annotation.svg.SvgElement;

public class EraserDrawer extends DrawerBase<SvgElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent motionEvent) {
        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsHandled = true;

        // Other actions, such as cancel, are reported handled without erasing.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN
            && motionEvent.getAction() != MotionEvent.ACTION_UP
            && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
            return mTouchResult;
        }
        if (isPointValid(motionEvent)) {
            mSelectCallback.eraseElementByXY(motionEvent.getX(), motionEvent.getY());
            mTouchResult.mIsDrawRequired = true;
        }
        return mTouchResult;
    }

    @Override
    public void draw(Canvas canvas) {
        //No draw.
    }
}
