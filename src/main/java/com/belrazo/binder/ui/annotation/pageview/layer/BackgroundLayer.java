/*
 * Shows a page bitmap that the user can zoom and pan, and tells registered MatrixListeners where
 * the page sits on screen. A base matrix fits the page size given to setPageSize into the view,
 * centred, and is rebuilt on layout, on a page-size change and on a bitmap reset, while the
 * superclass's mSuppMatrix holds the user's zoom and pan. Each call to getImageViewMatrix hands
 * listeners the base matrix followed by the supplementary one. Double taps step the zoom through
 * 2, 4 and back to 1, scaleTo keeps the zoom at 1 or above, and panBy stops the bitmap edges from
 * moving inside the view.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.belrazo.binder.ui.annotation.pageview.common.ImageViewTouchBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BackgroundLayer extends ImageViewTouchBase implements IBackgroundLayer {

    /**
     * Zoom level last set by scaleTo or doubleTap, which keep it at 1 or more; it starts at 0, so
     * the first double tap goes to 2.
     */
    public  float mScale;
    private List<MatrixListener> matrixListeners = new ArrayList<>();
    private float                pageWidth;
    private float                pageHeight;
    private Matrix baseMatrix = new Matrix();
    /**
     * One instance is reused for every notification, so a listener that keeps the matrix must copy
     * it.
     */
    private Matrix combinedMatrix = new Matrix();

    public BackgroundLayer(Context context) {
        super(context);
    }

    @Override
    protected float maxZoom() {
        return 8;
    }

    @Override
    public void onScaleBegin() {

    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    @Override
    public boolean rotate(int angle) {
        return false;
    }

    @Override
    public void addMatrixListener(MatrixListener listener) {
        matrixListeners.add(listener);
    }

    @Override
    public boolean doubleTap(float x, float y) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return false;
        }

        // Steps the zoom: below 2 goes to 2, from 2 up to below 4 goes to 4, and 4 or more goes
        // back to 1; e.g. 1.5 becomes 2, 3 becomes 4, 4 becomes 1.
        if(mScale<2) {
            mScale = 2f;
        } else if(mScale < 4) {
            mScale = 4f;
        } else {
            mScale = 1f;
        }
        scaleTo(mScale, x, y, 0f);

        return true;
    }


    @Override
    protected Matrix getImageViewMatrix() {
        // The value returned is the superclass's mDisplayMatrix; listeners instead get this
        // class's page-fit base matrix with the user zoom and pan applied after it.
        super.getImageViewMatrix();
        combinedMatrix.set(baseMatrix);
        combinedMatrix.postConcat(mSuppMatrix);
        for (MatrixListener ml : matrixListeners) {
            ml.onDisplayMatrixChanged(combinedMatrix);
        }
        return mDisplayMatrix;
    }

    protected void getProperBaseMatrix(float bitmapWidth, float bitmapHeight, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        matrix.reset();

        // Fits by the smaller of the two ratios, each capped at mMaxScale, then centres; e.g. a
        // 1000x2000 view and a 500x500 page give scale 2 and offsets 0 and 500. Before setPageSize
        // the page size is 0, the ratios are infinite and the cap decides.
        float widthScale = Math.min(viewWidth / bitmapWidth, mMaxScale);
        float heightScale = Math.min(viewHeight / bitmapHeight, mMaxScale);
        float scale = Math.min(widthScale, heightScale);
        matrix.postScale(scale, scale);
        float dw = (viewWidth - bitmapWidth * scale) / 2.0F;
        float dh = (viewHeight - bitmapHeight * scale) / 2.0F;
        matrix.postTranslate(dw, dh);
    }

    @Override
    public boolean isScaled() {
        float scale = getScale(mSuppMatrix);
        // A small margin above 1, so a supplementary scale of 1.005 still counts as unscaled.
        return scale > 1.01;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The view size may have changed, so the base matrix is refreshed before the superclass
        // lays out.
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void panBy(float dx, float dy) {
        float curX = getValue(mDisplayMatrix, Matrix.MTRANS_X);
        float curY = getValue(mDisplayMatrix, Matrix.MTRANS_Y);
        float scale = getValue(mDisplayMatrix, Matrix.MSCALE_X);

        float realWidth = scale * mBitmapDisplayed.getWidth();
        float realHeight = scale * mBitmapDisplayed.getHeight();

        float deltaX = dx;
        float deltaY = dy;

        int width = mThisWidth;
        if (width >= realWidth) {
            deltaX = 0;
        } else {
            // Clamps the move so no gap opens at either edge; e.g. view width 1000, scaled bitmap
            // 2000, curX -300 gives limits -700 and 300, so dx -900 becomes -700 and dx 500
            // becomes 300. An axis where the bitmap fits in the view does not move at all.
            float leftWalk = width - realWidth - curX;
            float rightWalk = 0 - curX;
            if (dx < leftWalk) {
                deltaX = leftWalk;
            }
            if (deltaX > rightWalk) {
                deltaX = rightWalk;
            }
        }
        int height = mThisHeight;
        if (height >= realHeight) {
            deltaY = 0;
        } else {
            float topWalk = height - realHeight - curY;
            float bottomWalk = 0 - curY;
            if (dy < topWalk) {
                deltaY = topWalk;
            }
            if (deltaY > bottomWalk) {
                deltaY = bottomWalk;
            }
        }

        super.panBy(deltaX, deltaY);
    }

    public void resetSuppMatrix() {
        mSuppMatrix.reset();
        // Clears the user zoom and pan and reapplies the matrix, which also notifies the
        // listeners.
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    public boolean scaleTo(float scale, float focusX, float focusY, float duration) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return false;
        }

        Log.d("BackgroundILayer", "scaleTo() called with: scaleFactor = [" + scale + "], focusX = [" + focusX + "], focusY = [" + focusY + "], deltaFactor = [" + duration + "]");

        // Requests below 1 are raised to 1; duration is only logged and the zoom happens at once.
        if (scale >= 1f){
            mScale = scale;
        } else {
            mScale = 1f;
        }

        zoomTo(mScale, focusX, focusY);

        return true;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return false;
        }

        Log.d("BackgroundILayer", "scrollBy() called with: dx = [" + distanceX + "], dy = [" + distanceY + "]");

        // Distances go to panBy unchanged, so the same edge clamping applies to scrolling.
        panBy(distanceX, distanceY);

        return true;
    }

    @Override
    public void setImageBitmapResetBase(Bitmap bitmap, boolean b, int rotation) {
        // Refreshed first so the base matrix matches the current view and page size when the
        // superclass resets for the new bitmap.
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
        super.setImageBitmapResetBase(bitmap, b, rotation);
    }

    @Override
    public void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
        // Only the base matrix is rebuilt here; the image matrix is not reapplied, so listeners
        // see the new fit on the next getImageViewMatrix call.
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
