/*
 * Selection tool that picks one element by a tap or several by dragging a rectangle, then moves or
 * resizes them and records each change for undo. mIsFirstTimeSelected routes touches. While it is
 * set, onFirstTimeTouch draws the selectionRect band and on the up asks mSelectCallback to select
 * by point or by rectangle. After a selection, onSubsequentTouch drags or resizes it, and a down
 * outside it clears everything and goes back through onFirstTimeTouch. mSvgElement holds a single
 * selection and selectedElements, set through setSvgElements, holds a group. onFirstTimeTouch
 * keeps only one of them. saveSnapshot stores the state at the down and pushUndoAction pairs it
 * with the state at the up.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;

import java.util.ArrayList;
import java.util.List;

public class SelectDrawer extends SimpleShapeDrawerBase<SvgElement> {
    /**
     * -1 means no drag has started; a single element is only moved when this is not -1.
     */
    private float lastDragX = -1;
    private float lastDragY;
    private float currentX;
    private float currentY;
    /**
     * True from a down on a resize handle until the next up.
     */
    private boolean isResizing;
    private List<SvgElement> selectedElements = new ArrayList();
    /**
     * Copies taken at the down that form the before side of a group undo.
     */
    private List<SvgElement> originalElements = new ArrayList<>();

    private RectF selectionRect = new RectF();
    /**
     * Translucent blue (alpha 64), used both for the drag band and for the box around a group.
     */
    private Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);;
    /**
     * This flag is to draw the selection rectangle
     */
    private boolean isDrawingSelection = false;

    /**
     * Bounds of selected elements
     */
    private RectF selectionBounds;

    public SelectDrawer() {
        isResizing = false;
        selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectionPaint.setStrokeWidth(5);
        selectionPaint.setColor(Color.BLUE);
        selectionPaint.setAlpha(64);
    }

    /**
     * mOldSvgElement is refreshed from the current element on every event, so it matches the
     * element before any move.
     */
    private void onFirstTimeTouch(MotionEvent event) {
        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsShowSelectContextMenu = false;
        mOldSvgElement = null;
        if (mSvgElement != null) {
            mOldSvgElement = mSvgElement.copy();
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The band starts as a single point; later moves stretch only right and bottom.
            selectionRect.set(event.getX(), event.getY(), event.getX(), event.getY());
            break;

        case MotionEvent.ACTION_UP:
            isDrawingSelection = false;
            // A band no larger than the threshold is treated as a tap.
            if (!hasSelectionSize()) {
                // Single select
                mSelectCallback.selectElementByXY(event.getX(), event.getY());
                // The callback may set mSvgElement; the event counts as handled only if it did.
                if (mSvgElement != null) {
                    mTouchResult.mIsHandled = true;
                }
                mTouchResult.mIsShowSelectContextMenu = true;

                // Choosing one element clears any group state and clears mIsFirstTimeSelected, so
                // later touches go to onSubsequentTouch.
                if (mSvgElement != null) {
                    selectedElements.clear();
                    originalElements.clear();
                    selectionRect = new RectF();
                    selectionBounds = null;
                    mTouchResult.mIsHandled = true;
                    mSvgElement.setSelected2(true);
                    mIsFirstTimeSelected = false;
                    drawRequired();
                }
            } else {
                // Drag select many...
                selectionRect.sort();
                mSelectCallback.selectElementByRect(selectionRect);

                // Group mode starts only if the callback filled selectedElements.
                if (selectedElements != null && selectedElements.size() > 0) {
                    // Group select: Select multiple
                    mOldSvgElement = null;
                    mSvgElement = null; // it should not be selected both single and multiple at the same time
                    updateSelectionBounds();
                    mTouchResult.mIsShowSelectContextMenu = true;

                    for (SvgElement element : selectedElements) {
                        element.setSelected2(true);
                    }

                    mIsFirstTimeSelected = false;
                    drawRequired();
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            selectionRect.right = event.getX();
            selectionRect.bottom = event.getY();

            // The threshold is 20 px in either direction, so a 15x25 band already counts as a
            // drag.
            if (hasSelectionSize()) {
                isDrawingSelection = true;
                drawRequired();
            }
            break;
        }
    }

    /**
     * Checks if the drawn selection rectangle has size or it's just a click behavior
     * @return true if selection rectangle has size. Otherwise return false
     */
    private boolean hasSelectionSize() {
        // Width and height of the rectangle may be negative when dragging up or left, so their
        // magnitudes are compared.
        return Math.abs(selectionRect.width()) > 20 || Math.abs(selectionRect.height()) > 20;
    }

    private void onSubsequentTouch(MotionEvent event) {
        mTouchResult.mIsDrawRequired = false;
        // mIsHandled starts false and only a hit on the selection sets it, which decides the
        // deselect step below.
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mSvgElement != null) {
                // Handles are tested before the body, so a touch on a handle resizes instead of
                // moving.
                if (mSvgElement.hitTestHandle(new PointF(event.getX(), event.getY()))) {
                    isResizing = true;
                    mTouchResult.mIsHandled = true;
                    saveSnapshot();

                } else if (mSvgElement.containsPoint(event.getX(), event.getY())) {
                    lastDragX = event.getX();
                    lastDragY = event.getY();
                    saveSnapshot();
                    mTouchResult.mIsHandled = true;
                }
            } else if (selectedElements != null && selectedElements.size() > 0) {
                // The group is hit-tested by its combined bounds, so a touch in a gap between
                // members still drags the whole group.
                if (selectionBounds.contains(event.getX(), event.getY())) {
                    mTouchResult.mIsHandled = true;
                    lastDragX = event.getX();
                    lastDragY = event.getY();
                    saveSnapshot();
                }
            }

            // Deselect all
            if (!mTouchResult.mIsHandled) {
                // A miss reports the current selection finished, clears both single and group
                // state, then passes the same down to onFirstTimeTouch to start a new band at that
                // point.
                lastDragX = -1;
                if (mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                } else if (selectedElements != null && selectedElements.size() > 0) {
                    mDrawCallback.onDrawFinished();
                }
                mSvgElement = null;
                mOldSvgElement = null;
                selectedElements.clear();
                originalElements.clear();
                selectionRect = new RectF();
                selectionBounds = null;
                onFirstTimeTouch(event);
            }
            break;

        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // Moving hides the context menu; the up below shows it again.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mTouchResult.mIsShowSelectContextMenu = false;
            }

            if (mSvgElement != null) {
                // Resizing passes the raw point to onMove; otherwise the element moves by the
                // change since the last event: last (100, 100) and now (112, 95) moves it by (12,
                // -5).
                if (isResizing && isPointValid(event)) {
                    mSvgElement.onMove(event.getX(), event.getY());
                    drawRequired();
                } else if (isPointValid(event) && lastDragX != -1) {
                    currentX = event.getX();
                    currentY = event.getY();
                    mSvgElement.translateIfAllowed(currentX - lastDragX, currentY - lastDragY);
                    lastDragX = currentX;
                    lastDragY = currentY;
                    drawRequired();
                }

                // The up ends any resize and records one undo step for the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                    isResizing = false;
                    mTouchResult.mIsHandled = true;
                    pushUndoAction();
                }
            } else if (selectedElements != null && selectedElements.size() > 0) {
                if (isPointValid(event)) {
                    currentX = event.getX();
                    currentY = event.getY();
                    // Every member gets the same offset, which keeps their layout relative to each
                    // other.
                    for (SvgElement element : selectedElements) {
                        element.translateIfAllowed(currentX - lastDragX, currentY - lastDragY);
                    }
                    lastDragX = currentX;
                    lastDragY = currentY;
                    drawRequired();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                    mTouchResult.mIsHandled = true;
                    pushUndoAction();
                }
            }
            break;
        }
    }

    /**
     * Update the outer-most bound of the group of selected elements
     */
    private void updateSelectionBounds() {
        // The box starts from the first element's bounds and grows by union, e.g. (0, 0, 10, 10)
        // and (20, 5, 30, 40) give (0, 0, 30, 40).
        if (selectedElements != null && selectedElements.size() > 0) {
            boolean isFirstBound = true;
            for (SvgElement element : selectedElements) {
                if (isFirstBound) {
                    selectionBounds = element.getBounds();
                    isFirstBound = false;
                } else {
                    selectionBounds.union(element.getBounds());
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The band is drawn only while a drag select is in progress.
        if (isDrawingSelection && hasSelectionSize()) {
            canvas.drawRect(selectionRect, selectionPaint);
        }

        if (mSvgElement != null) {
            mSvgElement.drawAll(canvas);
        }

        if (selectedElements != null && selectedElements.size() > 0) {
            // The bounds are rebuilt on each draw because members may have moved since the last
            // one.
            updateSelectionBounds();

            for (SvgElement element : selectedElements) {
                element.drawAll(canvas);
            }

            canvas.drawRect(selectionBounds, selectionPaint);
        }
    }

    /**
     * Null unless a group is selected.
     */
    public RectF getDrawRectF() {
        return selectionBounds;
    }

    public List<SvgElement> getSvgElements() {
        return selectedElements;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // While nothing is selected, touches build a selection; after that they change the
        // selection.
        if (mIsFirstTimeSelected) {
            onFirstTimeTouch(event);
        } else {
            onSubsequentTouch(event);
        }

        return mTouchResult;
    }

    @Override
    public void reset() {
        super.reset();
        selectionBounds = null;
        selectedElements.clear();
        originalElements.clear();
        selectionRect = new RectF();
    }

    /**
     * Nothing is scaled here; it returns true only while something is selected.
     */
    @Override
    public boolean scaleTo(float originScale, float currentScale, float focusX, float focusY) {
        if (mSvgElement != null || (selectedElements != null && selectedElements.size() > 0)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        return true;
    }

    public void setSvgElements(List<SvgElement> svgElements) {
        // The list passed in is stored as it is, so later changes to it change the selection.
        selectedElements = svgElements;
    }

    private void pushUndoAction() {
        // Only do this if we're not inside Redo/Undo
        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            // This uses mOldSvgElement, which saveSnapshot sets at the down before any drag or
            // resize.
            if (mSvgElement != null) {
                UndoRedoManager.getInstance()
                        .pushUndo(new UndoableAction(mUndoable, 2, mOldSvgElement.copy(), mSvgElement.copy()));
            } else if (selectedElements != null && selectedElements.size() > 0) {
                List<SvgElement> oldSvgElements = new ArrayList<>(originalElements.size());
                for (SvgElement element : originalElements) {
                    oldSvgElements.add(element.copy());
                }

                List<SvgElement> newSvgElements = new ArrayList<>(selectedElements.size());
                for (SvgElement element : selectedElements) {
                    newSvgElements.add(element.copy());
                }
                UndoRedoManager.getInstance().pushUndo(new UndoableAction(mUndoable, 2, oldSvgElements, newSvgElements));
            }
        }
    }

    /**
     * Called on the down that starts a drag or resize, so the snapshot holds the state before the
     * gesture.
     */
    private void saveSnapshot() {
        if (mSvgElement != null) {
            mOldSvgElement = mSvgElement.copy();
        }

        if (selectedElements != null && selectedElements.size() > 0) {
            originalElements.clear();
            for (SvgElement element : selectedElements) {
                originalElements.add(element.copy());
            }
        }
    }

    @Override
    public boolean isSupportGestureDetect() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
