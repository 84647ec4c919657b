package com.belrazo.binder.ui.annotation.pageview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows a bitmap through a base matrix (the bitmap fitted into the view) followed by
 * a supplementary matrix that holds the user's zoom and pan.
 */
public abstract class ImageViewTouchBase extends ImageView {

    /**
     * A bitmap with the rotation it is shown at; width and height are those after the rotation.
     */
    public static class RotateBitmap {
        private Bitmap mBitmap;
        private int mRotation;

        public RotateBitmap(Bitmap bitmap, int rotation) {
            mBitmap = bitmap;
            mRotation = rotation % 360;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public boolean isOrientationChanged() {
            return (mRotation / 90) % 2 != 0;
        }

        /**
         * Rotates about the bitmap's centre, then moves the result back to the origin.
         */
        public Matrix getRotateMatrix() {
            Matrix matrix = new Matrix();
            if (mBitmap != null && mRotation != 0) {
                matrix.preTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
                matrix.postRotate(mRotation);
                matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
            }
            return matrix;
        }

        public int getWidth() {
            if (mBitmap == null) {
                return 0;
            }
            return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
        }

        public int getHeight() {
            if (mBitmap == null) {
                return 0;
            }
            return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
        }
    }

    protected Matrix mBaseMatrix = new Matrix();
    protected Matrix mSuppMatrix = new Matrix();
    protected final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null, 0);
    protected int mThisWidth = -1;
    protected int mThisHeight = -1;
    protected float mMaxScale;
    private Runnable mOnLayoutRunnable;

    public ImageViewTouchBase(Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The zoom limit holds from the start, so a page fitted before its first image already has one.
     */
    private void init() {
        setScaleType(ImageView.ScaleType.MATRIX);
        mMaxScale = maxZoom();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mThisWidth = right - left;
        mThisHeight = bottom - top;
        Runnable r = mOnLayoutRunnable;
        if (r != null) {
            mOnLayoutRunnable = null;
            r.run();
        }
        if (mBitmapDisplayed.getBitmap() != null) {
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageBitmapResetBase(bitmap, resetSupp, 0);
    }

    /**
     * Before the first layout the view has no size to fit the bitmap into, so the call is repeated
     * once it is laid out.
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp, final int rotation) {
        if (getWidth() <= 0) {
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp, rotation);
                }
            };
            return;
        }
        mBitmapDisplayed.mBitmap = bitmap;
        mBitmapDisplayed.mRotation = rotation % 360;
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
        } else {
            mBaseMatrix.reset();
        }
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        mMaxScale = maxZoom();
    }

    /**
     * Fits the rotated bitmap inside the view at no more than twice its size, centred.
     */
    private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        float scale = Math.min(Math.min(viewWidth / w, 2.0f), Math.min(viewHeight / h, 2.0f));
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    protected float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    protected float getScale() {
        return getScale(mSuppMatrix);
    }

    /**
     * The largest zoom: four times the bitmap's size relative to the view.
     */
    protected float maxZoom() {
        if (mBitmapDisplayed.getBitmap() == null) {
            return 1F;
        }
        float fw = (float) mBitmapDisplayed.getWidth() / (float) mThisWidth;
        float fh = (float) mBitmapDisplayed.getHeight() / (float) mThisHeight;
        return Math.max(fw, fh) * 4;
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > mMaxScale) {
            scale = mMaxScale;
        }
        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    protected void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise closes any gap
     * at an edge.
     */
    protected void center() {
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        if (bitmap == null) {
            return;
        }
        Matrix m = getImageViewMatrix();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);
        float deltaX = centerDelta(rect.left, rect.right, getWidth());
        float deltaY = centerDelta(rect.top, rect.bottom, getHeight());
        if (deltaX != 0 || deltaY != 0) {
            mSuppMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
        }
    }

    private static float centerDelta(float start, float end, int viewSize) {
        float size = end - start;
        if (size < viewSize) {
            return (viewSize - size) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
