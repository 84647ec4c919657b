/*
 * Records one edit: the layer that holds it, the kind of edit, and the element state before and
 * after. The state is either a single element or a list. UndoRedoManager hands the old state to
 * the layer's undo and the new state to its redo.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import com.annotation.svg.SvgElement;

import java.util.List;

public class UndoableAction {

    public Undoable mLayer;

    /**
     * One of the ActionType values; the manager passes it to the layer unchanged.
     */
    public int mType;

    /**
     * Restored on undo; null for list-based actions.
     */
    public SvgElement mOldSvgElement;

    /**
     * Reapplied on redo; null for list-based actions.
     */
    public SvgElement mNewSvgElement;

    public List<SvgElement> mOldSvgElementList;

    public List<SvgElement> mNewSvgElementList;

    public interface ActionType {

        int ADD = 0;
        int REMOVE = 1;
        int UPDATE = 2;
        int HIDE = 3;
        int SHOW = 4;
    }

    /**
     * Single-element form; both list fields are left null.
     */
    public UndoableAction(Undoable layer, int type,
                          SvgElement oldSvgElement,
                          SvgElement newSvgElement) {
        this.mLayer = layer;
        this.mType = type;

        this.mOldSvgElement = oldSvgElement;
        this.mNewSvgElement = newSvgElement;

        this.mOldSvgElementList = null;
        this.mNewSvgElementList = null;
    }

    /**
     * List form; both single-element fields are left null, so the manager uses only the lists.
     */
    public UndoableAction(Undoable layer,
                          int type,
                          List<SvgElement> oldSvgElementList,
                          List<SvgElement> newSvgElementList) {
        this.mLayer = layer;
        this.mType = type;

        this.mOldSvgElementList = oldSvgElementList;
        this.mNewSvgElementList = newSvgElementList;

        this.mOldSvgElement = null;
        this.mNewSvgElement = null;
    }

    @Override
    public String toString() {
        return "UndoableAction{" +
                "mLayer=" + mLayer +
                ", mType=" + mType +
                ", mOldSvgElement=" + mOldSvgElement +
                ", mNewSvgElement=" + mNewSvgElement +
                ", mOldSvgElementList=" + mOldSvgElementList +
                ", mNewSvgElementList=" + mNewSvgElementList +
                '}';
    }
}
