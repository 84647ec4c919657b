/*
 * Displays a shared screen. A caller gets ByteBuffers from createMonitorBuffer and
 * createCursorBuffer, backed by MXDSDataBitmap objects, then calls renderMonitorRect or
 * moveCursorRect to push changed regions into the bitmaps shown by two ImageViews. Both images use
 * one aspect-fit scale from monitor-bitmap coordinates into this view, centred with margins. A
 * thin bar along the top reports incoming data percent. Nothing is placed until
 * createMonitorBuffer has run with a non-zero size, because the monitor bitmap's size drives all
 * layout.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.nio.ByteBuffer;

public class MXDSAttendeeView extends ViewGroup {
    private static final String TAG = MXDSAttendeeView.class.getSimpleName();

    private ImageView mMonitorView;
    private ImageView mCursorView;
    private MXDSDataBitmap mMonitorBitmap;
    private MXDSDataBitmap mCursorBitmap;
    private ImageView mProgressIndicator;
    /**
     * Last cursor rectangle in bitmap coordinates, kept so onLayout can place the cursor again
     * after size changes.
     */
    Rect mCursorRect;
    Context mContext;
    /**
     * Made on the first zero-percent report and reused after that; its tick restores the progress
     * bar's opacity.
     */
    CountDownTimer mCountDownTimer;

    public MXDSAttendeeView(Context context) {
        super(context);
        mCursorRect = new Rect();
        // The dark grey shows in the margins left by aspect-fit layout.
        super.setBackgroundColor(0xFF333333);
        mContext = context;
        mMonitorBitmap = new MXDSDataBitmap();
        mCursorBitmap = new MXDSDataBitmap();
        mProgressIndicator = new ImageView(context);
        mProgressIndicator.setBackgroundColor(0xFF00FF00);
        addView(mProgressIndicator);
    }

    public void cleanup() {

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = null;

        if (mCursorView != null && indexOfChild(mCursorView) != -1) {
            removeView(mCursorView);
        }
        mCursorView = null;

        if (mMonitorView != null && indexOfChild(mMonitorView) != -1) {
            removeView(mMonitorView);
        }
        mMonitorView = null;

        if (mProgressIndicator != null && indexOfChild(mProgressIndicator) != -1) {
            removeView(mProgressIndicator);
        }
        mProgressIndicator = null;

        if (mMonitorBitmap != null) {
            mMonitorBitmap.cleanup();
            mMonitorBitmap = null;
        }

        if (mCursorBitmap != null) {
            mCursorBitmap.cleanup();
            mCursorBitmap = null;
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Maps a rectangle from monitor-bitmap coordinates into this view, then lays the image view
     * out there. Example: a 1280x720 bitmap in a 640x480 view gives scales 0.5 and 0.667, so 0.5
     * is used. offsetX is (640-640)/2=0 and offsetY is (480-360)/2=60, so the full rect
     * (0,0,1280,720) maps to (0,60,640,420).
     */
    private void layoutImageView(ImageView imageView, int left, int top, int right, int bottom) {
        int bitmapWidth = getAttendeeViewWidth();
        int bitmapHeight = getAttendeeViewHeight();
        int selfWidth = getWidth();
        int selfHeight = getHeight();


        // A zero size on either side leaves the scale undefined, so the child keeps its previous
        // layout.
        if (bitmapHeight == 0 || bitmapWidth == 0) {

            Log.w(TAG, "Unable to layout DS view(" +
                    left + "," + top + " " + right + "," + bottom +
                    "): invalid DS size(" + bitmapWidth + ", " + bitmapHeight + ") ");
            return;
        }

        if (selfWidth == 0 || selfHeight == 0) {

            Log.w(TAG, "Unable to layout DS view(" +
                    left + "," + top + " " + right + "," + bottom +
                    "): invalid parent size(" + selfWidth + ", " + selfHeight + ") ");
            return;
        }


        float widthScale = (selfWidth * 1.0f) / (bitmapWidth * 1.0f);
        float heightScale = (selfHeight * 1.0f) / (bitmapHeight * 1.0f);
        // The smaller ratio lets the whole bitmap fit while keeping its aspect ratio.
        float scale = widthScale < heightScale ? widthScale : heightScale;


        int offsetX = (int) (getWidth() - scale * (bitmapWidth)) / 2;
        int offsetY = (int) (getHeight() - scale * (bitmapHeight)) / 2;
        left = (int) (left * scale) + offsetX;
        top = (int) (top * scale) + offsetY;
        right = (int) (right * scale) + offsetX;
        bottom = (int) (bottom * scale) + offsetY;
        imageView.layout(left, top, right, bottom);
    }

    /**
     * Sets the progress bar's width in proportion to nPercent. At 100 or more the bar fades out
     * over 300 ms. At 0 or less it is hidden at zero width and the timer is started, so its tick
     * makes the bar visible again.
     */
    public void OnDSDataPercent(int nPercent) {
        if (mProgressIndicator == null) {
            return; // because the view is already cleared
        }

        // Skips a collapsed view, which would also make the height division blow up.
        if (getScaleX() <= 0.01f) {
            return;
        }

        // Divides by the horizontal scale so the bar keeps a similar on-screen thickness, then
        // clamps to 4..16. Scale 0.5 gives 6, and scale 1 gives 3, which clamps to 4.
        int nHeight = (int) (3 / getScaleX());
        if (nHeight < 4)
            nHeight = 4;
        if (nHeight > 16)
            nHeight = 16;

        // Integer math: an 800-pixel-wide view at 25 percent gives 200.
        int nWidth = getWidth() * nPercent / 100;

        mProgressIndicator.layout(0, 0, nWidth, nHeight);
        if (nPercent >= 100) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            mProgressIndicator.animate().setDuration(300).alpha(0).setInterpolator(new DecelerateInterpolator());
        }

        if (nPercent <= 0) {
            mProgressIndicator.setAlpha(0);
            mProgressIndicator.layout(0, 0, 0, nHeight);

            if (mCountDownTimer == null) {
                mCountDownTimer = new CountDownTimer(3 * 1000, 3 * 1000) {
                    public void onTick(long millisUntilFinished) {
                        mProgressIndicator.setAlpha(1);
                        mCountDownTimer.cancel();
                    }

                    public void onFinish() {
                    }
                };
            }
            mCountDownTimer.start();
        }
    }

    /**
     * Returns 0 after cleanup; layout treats 0 as not ready.
     */
    public int getAttendeeViewWidth() {
        if (mMonitorBitmap != null) {
            return mMonitorBitmap.getWidth();
        } else {
            return 0;
        }
    }

    public int getAttendeeViewHeight() {
        if (mMonitorBitmap != null) {
            return mMonitorBitmap.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * A positive size returns a cursor pixel buffer and creates the cursor view on first use. A
     * non-positive size removes the cursor view and returns null, hiding the cursor.
     */
    public ByteBuffer createCursorBuffer(int nWidth, int nHeight) {
        Log.d(TAG, "createCursorBuffer size(" + nWidth + "," + nHeight + ")");

        ByteBuffer buffer2;
        if (nWidth > 0 && nHeight > 0) {
            if (mCursorView == null) {
                mCursorView = new ImageView(mContext);
                addView(mCursorView);
                requestLayout();
                // Keeps the progress bar drawn above the new cursor.
                mProgressIndicator.bringToFront();
            }
            ByteBuffer buffer = mCursorBitmap.createBitmap(nWidth, nHeight);
            mCursorView.setImageBitmap(mCursorBitmap.getBitmap());
            buffer2 = buffer;
        } else {
            if (indexOfChild(mCursorView) != -1) {
                removeView(mCursorView);
                mCursorView.setImageBitmap(null);
                mCursorView = null;
            }
            Log.w(TAG, "createCursorBuffer cursor invisible");
            buffer2 = null;
        }
        return buffer2;
    }

    /**
     * Creates the monitor view on the first call and returns a buffer of the given size. It then
     * lays the view out over the whole bitmap. It returns null once cleanup has dropped the
     * bitmap.
     */
    public ByteBuffer createMonitorBuffer(int nWidth, int nHeight) {
        Log.d(TAG, "createMonitorBuffer size(" + nWidth + "," + nHeight + ")");
        if (mMonitorView == null) {
            mMonitorView = new ImageView(mContext);
            addView(mMonitorView);
            mMonitorView.setWillNotDraw(false);
            if (mProgressIndicator != null) {
                mProgressIndicator.bringToFront();
            }
        }
        ByteBuffer buffer2 = null;
        if (mMonitorBitmap != null) {
            ByteBuffer buffer = mMonitorBitmap.createBitmap(nWidth, nHeight);
            buffer2 = buffer;
            mMonitorView.setImageBitmap(mMonitorBitmap.getBitmap());
            layoutImageView(mMonitorView, 0, 0, getAttendeeViewWidth(), getAttendeeViewHeight());
        }
        return buffer2;
    }

    /**
     * Copies the changed region into the bitmap, then invalidates only that area, converted with
     * the width ratio and widened by one pixel per side for rounding. A 640-wide view over a 1280
     * bitmap gives 0.5, so (100,50,300,150) invalidates (49,24,151,76).
     */
    public void renderMonitorRect(Rect dstRect) {
        Log.d(TAG, "renderMonitorRect rect:" + dstRect.toString());
        if (mMonitorBitmap != null && mMonitorView != null) {
            mMonitorBitmap.updateBitmap(dstRect);
            int nBitmapWidth = getAttendeeViewWidth();
            int nViewWidth = mMonitorView.getWidth();
            if (nBitmapWidth > 0) {
                float fScaleRateX = (nViewWidth * 1.0f) / (nBitmapWidth * 1.0f);
                Rect rectInflate = new Rect(
                        (int) (dstRect.left * fScaleRateX - 1.0f),
                        (int) (dstRect.top * fScaleRateX - 1.0f),
                        (int) (dstRect.right * fScaleRateX + 1.0f),
                        (int) (dstRect.bottom * fScaleRateX + 1.0f));
                mMonitorView.invalidate(rectInflate);
            }
        }
    }


    /**
     * Copies the cursor pixels and moves the cursor view. The rect is stored by reference for
     * onLayout. Nothing happens when no cursor view exists.
     */
    public void moveCursorRect(Rect rect) {
        Log.d(TAG, "renderBitmapWithByteBuffer rect:" + rect.toString());

        if (mCursorView != null) {
            mCursorBitmap.updateBitmap(rect);
            mCursorRect = rect;
            layoutImageView(mCursorView, rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Ignores the passed bounds and places both children again from bitmap coordinates, so the
     * aspect-fit layout follows size changes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mMonitorView != null) {
            layoutImageView(mMonitorView, 0, 0, getAttendeeViewWidth(), getAttendeeViewHeight());
        }
        if (mCursorView != null) {
            layoutImageView(mCursorView, mCursorRect.left, mCursorRect.top, mCursorRect.right, mCursorRect.bottom);
        }
    }

    /**
     * Re-adds any child that was taken out of this group and rebinds its bitmap. A re-added
     * progress bar starts hidden at zero size until the next percent report.
     */
    public void recheckChild() {
        if (mMonitorView != null && indexOfChild(mMonitorView) == -1) {
            addView(mMonitorView);
            mMonitorView.setImageBitmap(mMonitorBitmap.getBitmap());
        }

        if (mCursorView != null && indexOfChild(mCursorView) == -1) {
            addView(mCursorView);
            mCursorView.setImageBitmap(mCursorBitmap.getBitmap());
        }

        if (mProgressIndicator != null && indexOfChild(mProgressIndicator) == -1) {
            addView(mProgressIndicator);
            mProgressIndicator.setAlpha(0);
            mProgressIndicator.layout(0, 0, 0, 0);
        }
    }

    /**
     * Returns null after cleanup.
     */
    public Bitmap getAttendeeBitmap() {
        return mMonitorBitmap != null ? mMonitorBitmap.getBitmap() : null;
    }
}
