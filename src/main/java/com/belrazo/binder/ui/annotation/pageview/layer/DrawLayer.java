/*
 * A View that hosts the active annotation tool. It holds one IDrawer taken from DrawerFactory by
 * setShapeDrawTool, passes touch, tap, scroll, scale and rotate input to it, and redraws the dirty
 * area the drawer reports, or the whole view when none is given. Stroke color, stroke width, fill,
 * font size, callbacks and page control are kept in fields, so each new drawer starts with them;
 * each setter updates both the field and the current drawer. The background layer's display matrix
 * maps the page size into drawableRect, which becomes the drawer's drawable bounds. Undo and redo
 * of changes show copies of the affected elements as selected and move the select context menu to
 * them.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.AudioBubbleDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.DrawerFactory;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.IDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.ImageDrawerBase;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SelectDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.TouchResult;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DrawLayer extends View implements IDrawLayer, ILayer.MatrixListener, Undoable {

    private static final String TAG = "DrawLayer";

    /**
     * The active tool. It is null until setShapeDrawTool runs and again after ShapeDrawStyle.None,
     * so most methods check it before use.
     */
    private IDrawer drawer;
    /**
     * Defaults a new drawer receives until a setter changes them: blue stroke, width 3, and no
     * fill color, since fillColor stays null until setFillColor.
     */
    private Integer strokeColor = Color.BLUE;
    private float strokeWidth = 3;
    private Integer fillColor;

    private DrawCallback drawCallback;
    private SelectCallback selectCallback;
    private MovableCallback movableCallback;

    /**
     * Set only by setPageSize and read only by onDisplayMatrixChanged, so the page size must be
     * known before the matrix changes or the drawable rectangle collapses to a point.
     */
    private float pageWidth, pageHeight;
    /**
     * The page rectangle in view coordinates. It is allocated once and refilled in place by
     * mapRect on every matrix change, and it is kept even while there is no drawer so the next
     * drawer can receive it.
     */
    private RectF drawableRect = new RectF();
    private ShapeDrawStyle shapeDrawStyle;
    private IPageControl pageControl;
    private float fontSize;
    private TextTagData textTagData;
    /**
     * Emptied by clear() together with the drawer's content.
     */
    private StringBuilder textBuffer = new StringBuilder();
    private int signFieldType;

    /**
     * All four constructors only pass through to View; the layer has no drawer until
     * setShapeDrawTool is called.
     */
    @TargetApi(21)
    public DrawLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DrawLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawLayer(Context context) {
        super(context);
    }

    /**
     * Used by undo and redo of a change. The menu is hidden first, and the drawer is reset so no
     * earlier selection remains. The element is then drawn as selected, the whole view is redrawn,
     * and the menu is shown again at the element's bounds. Expects pageControl and drawer to be
     * set.
     */
    private void drawSelectedElement(SvgElement svgElement) {
        pageControl.hideSelectContextMenu();
        drawer.reset();
        drawer.drawSelectedSvgElement(svgElement);
        this.invalidate();
        updateSelectContextMenu();
    }

    /**
     * Calls copy() on every element, so the drawer edits the copies and not the instances held by
     * the caller.
     */
    private List<SvgElement> copyElements(List<SvgElement> svgElements) {
        List<SvgElement> list = new ArrayList<>(svgElements.size());
        for (SvgElement svgElement : svgElements) {
            list.add(svgElement.copy());
        }
        return list;
    }

    @Override
    public void addImage(String path) {
        Log.d(TAG, "addImage() called with: path = [" + path + "]");
        // With the Sign tool the path becomes the signature resource and the context menu is left
        // alone. Any other tool expects the current drawer to be an ImageDrawerBase.
        if (shapeDrawStyle == ShapeDrawStyle.Sign) {
            ((SignDrawer) drawer).setResourcePath(path);
            invalidate();
        } else {
            ((ImageDrawerBase) drawer).addImage(path);
            invalidate();
            updateSelectContextMenu();
        }
    }

    @Override
    public void addSignField(int signFieldType, int x, int y) {
        // Switches to a fresh Sign tool before the field is added, and gives it the type and draw
        // callback first. setFontSize also stores 12 in the field, so later tools start with that
        // size.
        setShapeDrawTool(ShapeDrawStyle.Sign);
        this.signFieldType = signFieldType;
        drawer.setSignFieldType(signFieldType);
        drawer.setDrawCallback(drawCallback);
        setFontSize(12);
        // Field size by type: 100 gives 18 by 18; 60 and 70 give SignDrawer.SIGN_WIDTH by
        // SIGN_HEIGHT; any other type gives 100 by 18. For example, type 10 at (40, 50) adds a 100
        // by 18 field at that point.
        if (signFieldType == 100) {
            drawer.addSignField(x, y, 18, 18);
        } else if (signFieldType != 60 && signFieldType != 70) {
            drawer.addSignField(x, y, 100, 18);
        } else {
            drawer.addSignField(x, y, SignDrawer.SIGN_WIDTH, SignDrawer.SIGN_HEIGHT);
        }
    }

    @Override
    public void clear() {
        if (drawer != null) {
            drawer.clear();
            textBuffer.setLength(0);
            invalidate();
        }
    }

    @Override
    public boolean doubleTap(float x, float y) {
        // Only drawers that support gesture detection see double taps. When one is handled, only
        // the current element's dirty rect is redrawn, so a handled double tap relies on a current
        // element.
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean handled = drawer.doubleTap(x, y);
            if (handled) {
                invalidate(drawer.getCurrentSvgElement().getDirtyRect());
            }
            return handled;
        }
        return false;
    }

    @Override
    public void editSelectedElement(SvgElement svgElement) {
        Log.d(TAG, "editSelectedElement() called with: svgElement = [" + svgElement + "]");
        // The layer becomes visible first. A null element is still passed to the drawer and leads
        // to a full redraw.
        setVisibility(View.VISIBLE);
        // Sign elements are reset before they are edited. The null check covers only this step;
        // the invalidate at the end checks for null on its own.
        if (svgElement != null) {
            if (SignUtils.isSignElement(svgElement.getLevel())) {
                svgElement.reset();
            }
        }
        if (drawer != null) {
            drawer.drawSelectedSvgElement(svgElement);
        }
        if (pageControl != null) {
            updateSelectContextMenu();
        }
        if (svgElement != null) {
            invalidate(svgElement.getDirtyRect());
        } else {
            invalidate();
        }
    }

    @Override
    public void editSelectedElement(List<SvgElement> svgElements) {
        // Multiple selection is only accepted by the select tool. Any other drawer, or no drawer
        // at all, leaves the layer unchanged and only logs a warning.
        if (drawer instanceof SelectDrawer) {
            setVisibility(View.VISIBLE);
            ((SelectDrawer) drawer).setSvgElements(svgElements);
            invalidate();
        } else {
            Log.w(TAG, "The multiple selection can only apply to Select tool");
        }
    }

    @Override
    public SvgElement getCurrentSvgElement() {
        if (drawer != null) {
            return drawer.getCurrentSvgElement();
        }
        return null;
    }

    @Override
    public List<SvgElement> getCurrentSvgElements() {
        // Returns null for every other drawer, including when there is no drawer.
        if (drawer instanceof SelectDrawer) {
            return ((SelectDrawer) drawer).getSvgElements();
        }
        return null;
    }

    @Override
    public ShapeDrawStyle getShapeDrawTool() {
        return shapeDrawStyle;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        if (drawer != null) {
            // The drawer decides whether to redraw, where to redraw, whether to show the menu, and
            // whether the event was consumed. A null result means the view is not redrawn and the
            // event is not handled.
            TouchResult result = drawer.onTouchEvent(event);
            if (result != null && result.mIsDrawRequired) {
                // The menu only changes while something is selected: a current element, or a
                // non-empty selection in the select tool. With nothing selected, the menu keeps
                // its state.
                if (drawer.getCurrentSvgElement() != null ||
                        (drawer instanceof SelectDrawer
                                && ((SelectDrawer) drawer).getSvgElements() != null &&
                                ((SelectDrawer) drawer).getSvgElements().size() > 0)) {
                    // Drawers that are not selectable never touch the menu.
                    if (pageControl != null && drawer.isSelectable()) {
                        if (result.mIsShowSelectContextMenu) {
                            updateSelectContextMenu();
                        } else {
                            pageControl.hideSelectContextMenu();
                        }
                    }
                }

                // A dirty rect from the drawer limits the redraw to that area; without one, the
                // whole view is redrawn.
                if (result.mDirtyRect != null) {
                    invalidate(result.mDirtyRect);
                } else {
                    invalidate();
                }
            }
            // Whether the event was consumed does not depend on whether a redraw happened.
            return result != null && result.mIsHandled;
        }
        return false;
    }

    @Override
    public boolean isSupportGestureDetect() {
        if (drawer != null) {
            return drawer.isSupportGestureDetect();
        }
        return false;
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData tagData) {
        // Decodes the bubble's resource image, writes it as a PNG, and gives the file path and
        // pixel size to the drawer.
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), tagData.mResId);
        // The file goes into the app cache directory with a name of the form audio_bubble_<current
        // millis>.png, so each save gets its own file.
        String path = getContext().getCacheDir() + "/" + "audio_bubble_" +
                System.currentTimeMillis() + ".png";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (Exception e) {
            // A failed write is only logged; the path is still passed to the drawer below.
            Log.e(TAG, "Error when save picture.", e);
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                /* do nothing */
            }
        }

        // Expects the current drawer to be an AudioBubbleDrawer whenever a drawer is set.
        if (drawer != null) {
            ((AudioBubbleDrawer) drawer).updateBubble(tagData, path,
                    mBitmap.getWidth(), mBitmap.getHeight());
        }
        // Recycled only after its width and height have been read; the bitmap must not be used
        // after this line.
        mBitmap.recycle();
        invalidate();
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        // Maps the page rectangle through the display matrix. For example, a 600 by 800 page with
        // scale 2 and translation (10, 20) gives (10, 20, 1210, 1620).
        matrix.mapRect(drawableRect, new RectF(0, 0, pageWidth, pageHeight));
        if (drawer != null) {
            drawer.setDrawableRectF(drawableRect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing is left to the drawer; with no drawer the layer draws nothing.
        if (drawer != null) {
            drawer.draw(canvas);
        }
    }

    @Override
    public void onScaleBegin() {
        // While a pinch is in progress, the menu is hidden only if the drawer supports gestures
        // and has a selected element; onScaleEnd shows it again at the new bounds under the same
        // conditions.
        if (drawer != null && drawer.isSupportGestureDetect()
                && drawer.getCurrentSvgElement() != null) {
            pageControl.hideSelectContextMenu();
        }
    }

    @Override
    public void onScaleEnd() {
        if (drawer != null && drawer.isSupportGestureDetect()
                && drawer.getCurrentSvgElement() != null) {
            updateSelectContextMenu();
        }
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        // Single taps never reach the drawer; the layer only reports them as consumed while it is
        // visible.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void redo(int type, SvgElement svgElement) {
        // 0 and 1 are add and remove, 2 is a change of the element
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                // The drawer receives a copy, not the instance stored in the undo record, so later
                // edits do not change that record.
                drawSelectedElement(svgElement.copy());
                break;
        }
    }

    @Override
    public void redo(int type, List<SvgElement> svgElements) {
        // 0 and 1 are add and remove, 2 is a change of the elements
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                //It's in select tool, set the changed svg elements
                setSelectedElements(copyElements(svgElements));
                break;
        }
    }

    @Override
    public void resetDrawer() {
        if (drawer != null) {
            // The view is redrawn even when there is no drawer.
            drawer.reset();
        }
        invalidate();
    }

    @Override
    public boolean rotate(int degree) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean handled = drawer.rotate(degree);
            if (handled) {
                // As with double tap, a handled rotation redraws only the current element's area.
                invalidate(drawer.getCurrentSvgElement().getDirtyRect());
            }
            return handled;
        }
        return false;
    }

    @Override
    public boolean scaleTo(float scaleX, float scaleY, float focalX, float focalY) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean handled = drawer.scaleTo(scaleX, scaleY, focalX, focalY);
            // Unlike rotate, a handled scale with no current element causes no redraw here.
            if (handled && drawer.getCurrentSvgElement() != null) {
                invalidate(drawer.getCurrentSvgElement().getDirtyRect());
            }
            return handled;
        }
        return false;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean handled = drawer.scrollBy(distanceX, distanceY);
            if (handled) {
                // The select tool is not redrawn here after a scroll; other tools redraw the
                // current element's dirty rect.
                if (!(drawer instanceof SelectDrawer)) {
                    invalidate(drawer.getCurrentSvgElement().getDirtyRect());
                }
            }
            return handled;
        }
        return false;
    }

    @Override
    public void setDrawCallback(DrawCallback drawCallback) {
        // The field keeps the callback for drawers created later by setShapeDrawTool, and the
        // current drawer, if any, gets it now; the other setters below follow the same pattern.
        this.drawCallback = drawCallback;
        if (drawer != null) {
            drawer.setDrawCallback(drawCallback);
        }
    }

    @Override
    public void setFillColor(Integer fillColor) {
        // null is allowed; it is stored and forwarded as is.
        this.fillColor = fillColor;
        if (drawer != null) {
            drawer.setFillColor(fillColor);
        }
    }

    @Override
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (drawer != null) {
            drawer.setFontSize(fontSize);
        }
    }

    @Override
    public void setMovableCallback(MovableCallback movableCallback) {
        this.movableCallback = movableCallback;
        if (drawer != null) {
            drawer.setMovableCallback(movableCallback);
        }
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
        if (drawer != null) {
            drawer.setPageControl(pageControl);
        }
    }

    @Override
    public void setPageSize(float pageWidth, float pageHeight) {
        // Only stores the size; drawableRect is recalculated at the next onDisplayMatrixChanged.
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    @Override
    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
        if (drawer != null) {
            drawer.setSelectCallback(selectCallback);
        }
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "]");
        // Passes false, so choosing the Image tool this way opens the image picker.
        setShapeDrawTool(shapeDrawStyle, false);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle, boolean isDoubleTapTriggered) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle +
                "], isDoubleTapTriggered = [" + isDoubleTapTriggered + "]");
        // None removes the drawer but leaves shapeDrawStyle unchanged, so getShapeDrawTool still
        // returns the last real tool.
        if (shapeDrawStyle == ShapeDrawStyle.None) {
            drawer = null;
            return;
        }

        this.shapeDrawStyle = shapeDrawStyle;
        // The new drawer receives every cached setting and callback below. setUndoable(this) sends
        // its undo and redo records back to this layer.
        drawer = DrawerFactory.getDrawer(shapeDrawStyle);
        drawer.setDrawCallback(drawCallback);
        drawer.setSelectCallback(selectCallback);
        drawer.setMovableCallback(movableCallback);

        drawer.setStrokeColor(strokeColor);
        drawer.setStrokeWidth(strokeWidth);
        drawer.setFillColor(fillColor);
        drawer.setPageControl(this.pageControl);
        drawer.setFontSize(fontSize);
        drawer.setUndoable(this);
        if (drawableRect != null) drawer.setDrawableRectF(drawableRect);
        // The stroke setting button is shown only for drawers that support stroke settings, and
        // only when page control is set, using the cached color and width.
        if (drawer.isSupportStokeSetting() && pageControl != null) {
            pageControl.showStrokeSettingButton(strokeColor, strokeWidth);
        }

        // The image picker opens only when the Image tool is chosen directly, not by a double tap;
        // this path needs pageControl to be set.
        if (!isDoubleTapTriggered) {
            if (this.shapeDrawStyle == ShapeDrawStyle.Image) {
                this.pageControl.pickImage();
            }
        }
    }

    @Override
    public void setTextTagData(TextTagData tagData) {
        // Stored for later tools and forwarded to the current one. With the Text tool and a
        // current element, the tag is also applied to that element, which is expected to be an
        // SVGTextareaElement.
        this.textTagData = tagData;
        if (drawer != null) {
            drawer.setTextTagData(tagData);
        }
        if (drawer != null && drawer.getCurrentSvgElement() != null
                && shapeDrawStyle == ShapeDrawStyle.Text) {
            SVGTextareaElement svgTextareaElement = (SVGTextareaElement) drawer.getCurrentSvgElement();
            svgTextareaElement.applyTextTag(tagData);
        }
    }

    @Override
    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
        if (drawer != null) {
            drawer.setStrokeColor(strokeColor);
        }
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (drawer != null) {
            drawer.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void undo(int type, SvgElement svgElement) {
        // 0 and 1 are add and remove, 2 is a change of the element
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                drawSelectedElement(svgElement.copy());
                break;
        }
    }

    @Override
    public void undo(int type, List<SvgElement> svgElement) {
        // 0 and 1 are add and remove, 2 is a change of the elements
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                //It's in select tool, set the changed svg elements
                setSelectedElements(copyElements(svgElement));
                break;
        }
    }

    /**
     * If the current drawer is not a select drawer, a new select drawer from the factory replaces
     * it. That drawer only gets this layer as its undoable, not the cached callbacks, colors or
     * page control, and shapeDrawStyle is not changed.
     */
    private void setSelectedElements(List<SvgElement> svgElement) {
        pageControl.hideSelectContextMenu();
        if (!(drawer instanceof SelectDrawer)) {
            //set temp drawer for select tool
            drawer = DrawerFactory.getDrawer(ShapeDrawStyle.Select);
            drawer.setUndoable(this);

        }
        drawer.reset();
        ((SelectDrawer) drawer).setSvgElements(svgElement);
        this.invalidate();
        updateSelectContextMenu();
    }

    /**
     * Does nothing without page control or a drawer.
     */
    private void updateSelectContextMenu() {
        if (pageControl != null && drawer != null) {
            if (drawer.getCurrentSvgElement() != null) {
                RectF bounds = drawer.getCurrentSvgElement().getBounds();
                // An element whose bounds are all zero gets no menu and is not stored as the
                // current element.
                if (bounds.left == 0 && bounds.top == 0 && bounds.right == 0 && bounds.bottom == 0) return;
                // Records the element in the shared AnnotationDataMgr instance before the menu is
                // hidden and shown again at its bounds and draw style.
                AnnotationDataMgr.getInstance().setCurrentElement(drawer.getCurrentSvgElement());
                pageControl.hideSelectContextMenu();
                pageControl.showSelectContextMenu(drawer.getCurrentSvgElement().getBounds(),
                        drawer.getCurrentSvgElement().getDrawStyle(), false);
            } else if (drawer instanceof SelectDrawer) {
                // With a select drawer and no single current element, the menu covers the
                // selection rectangle and uses the Select style.
                pageControl.showSelectContextMenu(
                        ((SelectDrawer) drawer).getDrawRectF(), ShapeDrawStyle.Select, true);
            }
        }
    }
}
