/*
 * Keeps two stacks of recorded edits that undo and redo move actions between. pushUndo records a
 * new action. undo pops the newest action, moves it onto the redo stack and has the action's layer
 * restore the old element or elements. redo reverses this and reapplies the new state. After each
 * change the page control's undo and redo buttons are refreshed. One eagerly built instance holds
 * all this state for every caller of getInstance. idMap rewrites an element id in every recorded
 * action of both stacks.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class UndoRedoManager {
    private static final String TAG = "UndoRedoManager";

    /**
     * Set true only while undo() or redo() runs; any pushUndo call made during that time keeps the
     * redo stack instead of clearing it.
     */
    public boolean mIsUndoRedoAction = false;

    /**
     * Both deques are used as stacks: push and peek work at the head, so the head is always the
     * most recent action.
     */
    private Deque<UndoableAction> undoStack = new ArrayDeque<>();
    private Deque<UndoableAction> redoStack = new ArrayDeque<>();
    private IPageControl pageControl;

    /**
     * Created when the class loads, so both stacks and the page control are shared by everything
     * that calls getInstance.
     */
    private static UndoRedoManager sInstance = new UndoRedoManager();

    public static UndoRedoManager getInstance() {
        return sInstance;
    }

    private UndoRedoManager() {
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    /**
     * Returns the action the next redo would apply without removing it, or null when there is
     * none.
     */
    public UndoableAction getLastRedo() {
        if (!redoStack.isEmpty()) {
            return redoStack.peek();
        }
        return null;
    }

    public UndoableAction getLastUndo() {
        if (!undoStack.isEmpty()) {
            return undoStack.peek();
        }
        return null;
    }

    public IPageControl getPageControl() {
        return pageControl;
    }

    /**
     * Replaces an element id with another one in the undo and redo stacks
     */
    public void idMap(String tempId, String serverId) {
        // For each action only mOldSvgElement and mNewSvgElement are checked; an element whose id
        // equals tempId is given serverId.
        replaceIdInStack(undoStack.iterator(), tempId, serverId);
        replaceIdInStack(redoStack.iterator(), tempId, serverId);
    }

    public void pushUndo(UndoableAction undoableAction) {
        Log.d(TAG, "pushUndo() called with: undoableAction = [" + undoableAction + "]");
        // A new user edit discards the redo stack, so an earlier undone action cannot be redone
        // over it.
        if (!mIsUndoRedoAction) {
            redoStack.clear();
        }
        undoStack.push(undoableAction);

        updateUndoRedoState();
    }

    public void redo() {
        mIsUndoRedoAction = true;

        if (!redoStack.isEmpty()) {
            UndoableAction lastChange = redoStack.pop();
            Log.d(TAG, "redo: " + lastChange);

            // The action goes back on the undo stack before the layer is called, so it can be
            // undone again.
            undoStack.push(lastChange);
            Undoable drawSurface = lastChange.mLayer;
            SvgElement newSvgElement = lastChange.mNewSvgElement;
            // A recorded single element takes precedence; the list is reapplied only when no
            // single element exists and the list is non-empty.
            if (newSvgElement != null) {
                drawSurface.redo(lastChange.mType, newSvgElement);
            } else {
                List<SvgElement> newSvgElementList = lastChange.mNewSvgElementList;
                if (newSvgElementList != null && newSvgElementList.size() > 0) {
                    drawSurface.redo(lastChange.mType, lastChange.mNewSvgElementList);
                }
            }

            updateUndoRedoState();
        } else {
            Log.i(TAG, "redoStack is empty");
        }

        // Reset after both branches so that later pushUndo calls clear the redo stack again.
        mIsUndoRedoAction = false;
    }

    public void reset() {
        undoStack.clear();
        redoStack.clear();
        updateUndoRedoState();
    }

    private void updateUndoRedoState() {
        // Without a page control the stacks still change but no button state is sent.
        // setPageControl does not refresh the buttons; they update at the next push, undo, redo or
        // reset.
        if (pageControl != null) {
            pageControl.setUndoEnabled(canUndo());
            pageControl.setRedoEnabled(canRedo());
        }
    }

    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void undo() {
        mIsUndoRedoAction = true;

        if (!undoStack.isEmpty()) {
            UndoableAction lastChange = undoStack.pop();
            Log.d(TAG, "undo: " + lastChange);

            redoStack.push(lastChange);
            Undoable drawSurface = lastChange.mLayer;
            SvgElement oldSvgElement = lastChange.mOldSvgElement;
            // Unlike redo, the single element and the list are both restored when both are set.
            if (oldSvgElement != null) {
                drawSurface.undo(lastChange.mType, oldSvgElement);
            }
            List<SvgElement> oldSvgElementList = lastChange.mOldSvgElementList;
            if (oldSvgElementList != null && oldSvgElementList.size() > 0) {
                drawSurface.undo(lastChange.mType, lastChange.mOldSvgElementList);
            }

            updateUndoRedoState();
        } else {
            Log.i(TAG, "undoStack is empty");
        }

        mIsUndoRedoAction = false;
    }

    private void replaceIdInElement(SvgElement element, String tempId, String serverId) {
        // A null tempId or element leaves things unchanged; a match needs exact string equality.
        if (tempId != null && element != null && tempId.equals(element.getUniqueId())) {
            element.setUniqueId(serverId);
        }
    }

    private void replaceIdInStack(Iterator<UndoableAction> iterator, String tempId, String serverId) {
        for (;iterator.hasNext();) {
            UndoableAction element = iterator.next();
            replaceIdInElement(element.mOldSvgElement, tempId, serverId);
            replaceIdInElement(element.mNewSvgElement, tempId, serverId);
        }
    }
}
