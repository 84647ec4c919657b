/*
 * Contract for an annotation drawing tool. Setters supply callbacks, undo support, page control,
 * text styling and the drawable rectangle. onTouchEvent turns each MotionEvent into a TouchResult
 * carrying redraw, dirty-area and menu flags, and draw paints the element in progress. The gesture
 * hooks scrollBy, doubleTap, scaleTo and rotate return whether the drawer consumed the gesture.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.IDrawerAttributes;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;

public interface IDrawer extends IDrawerAttributes {
    /**
     * In DrawerBase, clear drops the current element, while reset also restores the
     * first-selection flag.
     */
    void clear();

    void reset();

    void draw(Canvas canvas);

    boolean isSupportGestureDetect();

    TouchResult onTouchEvent(MotionEvent motionEvent);

    boolean scrollBy(float distanceX, float distanceY);

    boolean doubleTap(float x, float y);

    boolean scaleTo(float scale, float offsetX, float offsetY, float duration);

    boolean rotate(int degrees);

    boolean isSupportStokeSetting();

    boolean isSelectable();

    void setDrawCallback(DrawCallback callback);

    void setSelectCallback(SelectCallback callback);

    void setUndoable(Undoable undoable);

    void setDrawableRectF(RectF rectf);

    void setPageControl(IPageControl pageControl);

    void setTextTagData(TextTagData textTagData);

    void setSignFieldType(int type);

    void addSignField(int x, int y, int height, int width);

    void drawSelectedSvgElement(SvgElement svgElement);

    void setMovableCallback(MovableCallback movableCallback);

    SvgElement getCurrentSvgElement();
}
