/*
 * Implemented by a drawing layer that reverses or reapplies one edit, given its action type and
 * the affected element or list of elements.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import com.annotation.svg.SvgElement;

import java.util.List;

public interface Undoable
{
    void undo(int type, SvgElement svgElement);

    void undo(int type, List<SvgElement> svgElementList);

    void redo(int type, SvgElement svgElement);

    void redo(int type, List<SvgElement> svgElementList);
}
