package com.belrazo.binder.ui.annotation.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.ILayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A page made of stacked layers. Pinch, scroll and taps go to the layers in the order of mLayers;
 * the first layer that handles a gesture takes it, so a tool that edits an element comes before
 * the background that zooms and pans the page.
 */
public abstract class PageViewBase extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    protected final List<ILayer> mLayers = new ArrayList<>();
    protected boolean mEditMode = false;
    private float mPageScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PageViewBase(Context context) {
        super(context);
        init();
    }

    public PageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PageViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (ILayer layer : mLayers) {
                    if (layer.scrollBy(distanceX, distanceY)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (ILayer layer : mLayers) {
                    if (layer.doubleTap(e.getX(), e.getY())) {
                        if (layer instanceof BackgroundLayer) {
                            mPageScale = ((BackgroundLayer) layer).mScale;
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (ILayer layer : mLayers) {
                    if (layer.onSingleTapConfirmed(e.getX(), e.getY())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Feeds the pinch detector.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        return mScaleDetector.onTouchEvent(event);
    }

    /**
     * Feeds the detector of scrolls and taps, which is left alone while a pinch is in progress.
     */
    protected void detectGeneralGesture(MotionEvent event) {
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        for (ILayer layer : mLayers) {
            layer.onScaleBegin();
        }
        return true;
    }

    /**
     * Layers get the page scale the pinch leads to (never below the fitted page), the focus, and
     * this step's factor.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        float scale = Math.max(1f, mPageScale * factor);
        for (ILayer layer : mLayers) {
            if (layer.scaleTo(scale, detector.getFocusX(), detector.getFocusY(), factor)) {
                if (layer instanceof BackgroundLayer) {
                    mPageScale = scale;
                }
                return true;
            }
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        for (ILayer layer : mLayers) {
            layer.onScaleEnd();
        }
    }
}
