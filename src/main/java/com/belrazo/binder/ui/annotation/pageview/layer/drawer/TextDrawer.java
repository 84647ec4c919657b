/*
 * Creates and moves single text-area annotations by touch. A release with no current element
 * creates a SVGTextareaElement at that point, applies any text tag data and hands it to the
 * movable callback for text entry. A later press inside the element's bounds turns on editing.
 * While editing, moves drag the element and draw renders its content over the background. A press
 * outside the bounds finishes drawing and clears editing, and so does reset.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.SVGTextareaElement;

public class TextDrawer extends DrawerBase<SVGTextareaElement> {

    /**
     * Allows dragging during ACTION_MOVE and the drawing of content.
     */
    private boolean isEditing = false;
    /**
     * Last mapped touch point; each move translates by the difference and then updates it, so a
     * press at (50,50) followed by a move to (60,55) shifts the element by (10,5).
     */
    private PointF downPoint = new PointF();

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
       if (mSvgElement != null) {
           // The background is always drawn; content is drawn over it only while editing.
           mSvgElement.drawBackground(canvas);
           if (isEditing) {
               mSvgElement.drawContent(canvas);                   
           }
        }
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (isPointValid(event) && isEditing) {
                if (mSvgElement != null) {
                    mSvgElement.translateIfAllowed(event.getX() - downPoint.x, event.getY() - downPoint.y);
                    mTouchResult.mIsShowSelectContextMenu = false;
                    drawRequired();
                    mapPoint(downPoint, event);
                }
            }
            break;
        case MotionEvent.ACTION_DOWN:
            if (isPointValid(event)) {
                mapPoint(downPoint, event);

                if (mSvgElement != null) {

                    // Editing turns on only when the press falls inside the element's bounds.
                    if (mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                        isEditing = true;
                        mTouchResult.mIsShowSelectContextMenu = true;
                        drawRequired();
                        
                    } else {
                        mDrawCallback.onDrawFinished();
                        isEditing = false;
                    }
                } else
                    mTouchResult.mIsShowSelectContextMenu = false;
            } else {
                // A press at a point that fails isPointValid clears editing and hides the menu.
                isEditing = false;
                mTouchResult.mIsShowSelectContextMenu = false;
            }
            break;
        case MotionEvent.ACTION_UP:
            // The selection call runs first, and the null check after it decides between creating
            // a new element and editing the current one.
            if (isPointValid(event) && !isEditing) {
                mSelectCallback.selectElementByXY(event.getX(), event.getY());
                if (mSvgElement == null) {
                    mSvgElement = new SVGTextareaElement();    
                    initSvgElement(mSvgElement);
                    if (mTextTagData != null) {
                        mSvgElement.applyTextTag(mTextTagData);
                    }
                    mSvgElement.setX(event.getX());
                    mSvgElement.setY(event.getY());
                    mTouchResult.mIsShowSelectContextMenu = false;
                    mMovableCallback.startEditText(mSvgElement);
                } else {
                    isEditing = true;                    
                    drawRequired();
                }
            }
            // The menu shows on every release while editing, including one that ends a drag.
            if (isEditing) {
                mTouchResult.mIsShowSelectContextMenu = true;
            }
            
            break;
        }
        return mTouchResult;
    }

    @Override
    public void reset() {
        // Clears editing after the base reset, so the next release can create or select again.
        super.reset();
        isEditing = false;
    }    
}
