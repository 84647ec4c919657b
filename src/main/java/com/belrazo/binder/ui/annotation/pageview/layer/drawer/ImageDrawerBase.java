/*
 * Places one image annotation on the page and lets the user drag, rotate and scale it by touch.
 * addImage reads only the image file's dimensions, fits the image into a quarter of the drawable
 * area and centres it on anchorPoint; subclasses supply the concrete element through
 * newSvgElementInstance and decide what addNewImage does. The selected flag, set by addImage,
 * drawSelectedSvgElement and a touch down on the image, is what lets ACTION_MOVE drag it.
 * lastTouchPoint holds the previous touch so each move translates by the difference. rotate and
 * scaleTo revert any change that leaves the drawable area.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgImageElement;

import org.apache.commons.io.FilenameUtils;

public abstract class ImageDrawerBase<T extends SvgImageElement> extends DrawerBase<T> {
    /**
     * (-1, -1) means no touch has been recorded, so ACTION_MOVE does nothing until a down inside
     * the image has stored a point through mapPoint.
     */
    private PointF lastTouchPoint = new PointF(-1, -1);
    /**
     * (0, 0) counts as unset, and addImage then uses the centre of the drawable area; ACTION_UP
     * stores the tap position here when nothing is selected.
     */
    private PointF anchorPoint = new PointF();
    private boolean selected = false; // whether the image is currently selected for moving


    public void addImage(String resourcePath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        //Calculating the best position and size to draw the image.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resourcePath, option);
        int imageHeight = option.outHeight;
        int imageWidth = option.outWidth;

        float availableWidth  = mDrawableRectF.width();
        float availableHeight = mDrawableRectF.height();

        // The smaller ratio keeps the aspect ratio and fits both sides: a 1000x800 area with a
        // 2000x1000 image gives min(800/4/1000, 1000/4/2000) = min(0.2, 0.125) = 0.125, so the
        // image is drawn at 250x125.
        float scale = Math.min(( availableHeight / 4.0f / imageHeight), (availableWidth / 4.0f / imageWidth));

        float width = ( imageWidth * scale);
        float height = (imageHeight * scale);

        // A new element is created on each call and replaces any current mSvgElement.
        mSvgElement = newSvgElementInstance();
        initSvgElement(mSvgElement);

        if(anchorPoint.x == 0 && anchorPoint.y == 0) {
            anchorPoint.x = (mDrawableRectF.left + mDrawableRectF.right) / 2.0f;
            anchorPoint.y = (mDrawableRectF.top + mDrawableRectF.bottom) / 2.0f;
        }

        // Subtracting half the size centres the image on the anchor: anchor (500, 400) with a
        // 250x125 image gives x 375 and y 337.5.
        mSvgElement.setX(anchorPoint.x - width / 2.0f);
        mSvgElement.setY(anchorPoint.y - height / 2.0f);

        mSvgElement.setWidth(width);
        mSvgElement.setHeight(height);
        mSvgElement.setResourcePath(resourcePath);
        mSvgElement.setResourceName(FilenameUtils.getName(resourcePath));

        ((SvgImageElement)mSvgElement).setSelected2(true);
        selected = true;
        mTouchResult.mIsShowSelectContextMenu = true;
    }

    protected abstract T newSvgElementInstance();

    @Override
    public boolean isSelectable() {
        return true;
    }


    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            mSvgElement.drawAll(canvas);
        }
    }

    /**
     * Marking the drawer selected lets the next ACTION_MOVE drag an element that was chosen
     * elsewhere.
     */
    @Override
    public void drawSelectedSvgElement(SvgElement s) {
        super.drawSelectedSvgElement(s);

        selected = true;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return mSvgElement != null;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        // mIsHandled is cleared for each event and no branch below sets it back.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down inside the image selects it and records the start point for dragging; a
                // down anywhere else deselects it.
                if ( mSvgElement != null && mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mSvgElement.setSelected2(true);
                    selected = true;
                    mTouchResult.mIsShowSelectContextMenu = true;

                    drawRequired();

                    mapPoint(lastTouchPoint, event);
                }  else {
                    selected = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves with more than one pointer are ignored here. Each accepted move translates
                // by the difference from the last point, e.g. from (100, 100) to (110, 95) is (10,
                // -5).
                if (selected && event.getPointerCount() == 1 && lastTouchPoint.x != -1) {
                    mSvgElement.translateIfAllowed(event.getX() - lastTouchPoint.x, event.getY() - lastTouchPoint.y);
                    mapPoint(lastTouchPoint, event);
                    mTouchResult.mIsShowSelectContextMenu = false;
                    drawRequired();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Releasing outside the image reports the drawing as finished.
                if(mSvgElement != null && !mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mDrawCallback.onDrawFinished();
                }

                // anchorPoint is updated before addNewImage runs further down.
                if(isPointValid(event) && !selected ) {
                    anchorPoint.x = event.getX();
                    anchorPoint.y = event.getY();
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                }

                if(mSvgElement == null || (!mSvgElement.getBounds().contains(event.getX(), event.getY()) && !selected)) {
                    addNewImage();
                }

                if (mSvgElement != null) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;
        }

        return mTouchResult;
    }

    protected abstract void addNewImage();

    /**
     * The rotation is applied first and undone by the opposite angle if the element then leaves
     * the drawable area; the method returns true either way.
     */
    @Override
    public boolean rotate(int degrees) {
        mSvgElement.rotateBy(degrees);
        if (!mSvgElement.isInDrawableArea()) {
            mSvgElement.rotateBy(-degrees);
        }

        return true;
    }

    @Override
    public boolean scaleTo(float originScale, float currentScale, float focusX, float scaleFactor) {
        // Only scaleFactor is used. Scaling by its inverse undoes the step, e.g. 1.25 is reverted
        // by 0.8.
        mSvgElement.scaleAroundCenter(scaleFactor);
        if (!mSvgElement.isInDrawableArea()) {
            mSvgElement.scaleAroundCenter(1 / scaleFactor);
        }

        return true;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        // Scrolls nothing; it reports only whether an image exists.
        return mSvgElement != null;
    }
}
