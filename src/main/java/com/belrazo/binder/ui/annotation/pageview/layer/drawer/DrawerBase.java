/*
 * Shared state and default behaviour for drawers that extend it. It holds the element being drawn
 * or edited, the callbacks and page control supplied through setters, the current stroke, fill and
 * font styling, and one reusable TouchResult. Subclasses create elements in onTouchEvent, style
 * them with initSvgElement, limit touches with isPointValid and signal repaints with drawRequired,
 * which fills the shared TouchResult. The gesture, scale, rotate and select hooks default to doing
 * nothing and returning false, so only drawers that override them take part.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgBubbleGroupElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;

public abstract class DrawerBase<T extends SvgElement> implements IDrawer {
    protected T mSvgElement;
    protected Undoable mUndoable;
    protected DrawCallback mDrawCallback;
    protected SelectCallback mSelectCallback;
    protected MovableCallback mMovableCallback;
    protected IPageControl mPageControl;

    /**
     * One TouchResult is reused for each event and returned to the caller, so its flags carry over
     * unless a subclass clears them.
     */
    protected TouchResult mTouchResult = new TouchResult();

    /**
     * Default styling of a blue stroke, no fill (null) and width 3, applied to new elements by
     * initSvgElement.
     */
    protected Integer mStrokeColor = Color.BLUE;
    protected Integer mFillColor = null;
    protected float mStrokeWidth = 3f;

    /**
     * Set through setFontSize; becomes a textarea's font size, or is passed to onScale for bubble
     * groups.
     */
    protected float mFontSize;

    protected RectF mDrawableRectF;
    /**
     * When set, drawRequired merges its dirty rect into the repaint area.
     */
    protected SvgElement mOldSvgElement;
    /**
     * Restored to true by reset but left unchanged by clear.
     */
    protected boolean mIsFirstTimeSelected = true;

    /**
     * Drops the current element but keeps the first-selection flag, unlike reset.
     */
    public void clear() {
        mSvgElement = null;
    }

    public void reset() {
        mSvgElement = null;
        mIsFirstTimeSelected = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            mSvgElement.updatePath();
            mSvgElement.drawContent(canvas);
        }
    }

    @Override
    public boolean isSupportGestureDetect() {
        return false;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean scaleTo(float scale, float offsetX, float offsetY, float duration) {
        return false;
    }

    @Override
    public boolean rotate(int degree) {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isSupportStokeSetting() {
        return false;
    }

    public SvgElement getCurrentSvgElement() {
        return mSvgElement;
    }

    public void setStrokeColor(Integer strokeColor) {
        mStrokeColor = strokeColor;
    }

    public void setFillColor(Integer fillColor) {
        mFillColor = fillColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public void setDrawCallback(DrawCallback callback) {
        mDrawCallback = callback;
    }

    public void setSelectCallback(SelectCallback callback) {
        mSelectCallback = callback;
    }

    public void setUndoable(Undoable undoable) {
        mUndoable = undoable;
    }

    public void setDrawableRectF(RectF rectf) {
        mDrawableRectF = rectf;
    }

    protected boolean isPointValid(MotionEvent motionEvent) {
        // setDrawableRectF must be called first; the raw event coordinates are tested against that
        // rectangle.
        return mDrawableRectF.contains(motionEvent.getX(), motionEvent.getY());
    }

    protected void mapPoint(PointF pt, MotionEvent motionEvent) {
        pt.x = motionEvent.getX();
        pt.y = motionEvent.getY();
    }

    /**
     * Copies the current stroke color, width and fill onto a new element, plus the font size for
     * textareas and bubble groups.
     */
    protected void initSvgElement(SvgElement svgElement) {
        svgElement.setStrokeColor(mStrokeColor);
        svgElement.setStrokeWidth(mStrokeWidth);
        svgElement.setFillColor(mFillColor);
        if (svgElement instanceof SVGTextareaElement) {
            ((SVGTextareaElement) svgElement).setFontSize(mFontSize);
        }
        if (svgElement instanceof SvgBubbleGroupElement) {
            ((SvgBubbleGroupElement) svgElement).onScale(mFontSize);
        }
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        mPageControl = pageControl;
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        mTextTagData = textTagData;
    }

    /**
     * Text styling supplied by setTextTagData; stays null until that is called.
     */
    protected TextTagData mTextTagData;

    /**
     * Stays -1 until setSignFieldType is called.
     */
    protected int mSignFieldType = -1;

    @Override
    public void setSignFieldType(int signFieldType) {
        mSignFieldType = signFieldType;
    }

    @Override
    public void addSignField(int x, int y, int height, int width) {
    }

    @Override
    public void setMovableCallback(MovableCallback movableCallback) {
        mMovableCallback = movableCallback;
    }

    @Override
    public void setFontSize(float fontSize) {
        mFontSize = fontSize;
    }

    /**
     * Marks the event handled and needing a redraw. The dirty rect is the element's, unioned with
     * the old element's when one is set. With no element, the previous dirty rect is left as is.
     */
    protected void drawRequired() {
        mTouchResult.mIsDrawRequired = true;
        mTouchResult.mIsHandled = true;
        if (mSvgElement != null) {
            mTouchResult.mDirtyRect = mSvgElement.getDirtyRect();
            if (mOldSvgElement != null) {
                mTouchResult.mDirtyRect.union(mOldSvgElement.getDirtyRect());
            }
        }
    }

    /**
     * Takes over an existing element for editing. It refreshes the element's path, finishes any
     * element in progress through onDrawFinished, then stores the new one with an unchecked cast
     * to T.
     */
    @Override
    public void drawSelectedSvgElement(SvgElement svgElement) {
        svgElement.updatePath();

        if (mSvgElement != null && mDrawCallback != null) {
            mDrawCallback.onDrawFinished();
        }
        mSvgElement = (T) svgElement;
    }


    /**
     * Type codes 60, 70, 80 and 90 map to the signature, initials, date and text labels from
     * AnnotationDataMgr; any other code gives an empty string.
     */
    protected String getLabelBySvgElementType(int type) {
        String label = "";
        switch(type) {
            case 60:
                label = AnnotationDataMgr.getInstance().getLabelSignature();
                break;
            case 70:
                label = AnnotationDataMgr.getInstance().getLabelInitials();
                break;
            case 80:
                label = AnnotationDataMgr.getInstance().getLabelDate();
                break;
            case 90:
                label = AnnotationDataMgr.getInstance().getLabelText();
                break;
            default:
                break;
        }
        return label;
    }
}
