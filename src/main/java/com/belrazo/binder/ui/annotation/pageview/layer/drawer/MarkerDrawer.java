/*
 * Records a highlighter stroke as a list of points. A valid down starts a new highlight element,
 * each valid move adds a point and asks for a redraw, and the up reports the stroke finished if
 * one was started. The flags in mTouchResult are not reset here and are returned as earlier calls
 * left them.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.annotation.svg.SvgHighlightElement;

public class MarkerDrawer extends SimpleShapeDrawerBase<SvgHighlightElement> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(isPointValid(event)) {
                mSvgElement = new SvgHighlightElement();
                initSvgElement(mSvgElement);
                mSvgElement.addPoint(event.getX(), event.getY());
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (isPointValid(event) && mSvgElement != null) {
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
