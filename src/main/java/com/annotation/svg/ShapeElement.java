/*
 * Abstract base for drawable annotation elements, holding the state they share: dirty flag, layer,
 * selection, lock, visibility, undo type, page element and index. Subclasses supply `getBounds()`,
 * and `containsPoint` tests hits against those bounds. `copyFrom` moves the state between
 * elements, and `clone` gives a shallow field copy. File collection and the image check default to
 * "no" until a subclass overrides them.
 */
package com.annotation.svg;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.BinderPageElement;

import java.util.ArrayList;

public abstract class ShapeElement implements Cloneable
{

	public enum UndoType
	{
		kUndoTypeNone,
		kUndoTypeAdded,
		kUndoTypeRemoved,
		kUndoTypeUpdate
	}

	private UndoType undoType;

	/**
	 * Hit test against the element's bounds.
	 */
	public boolean containsPoint(PointF pt)
	{
		// A null point counts as a miss rather than throwing.
		if (pt == null)
			return false;
		return getBounds().contains(pt.x, pt.y);
	}

	protected BinderPageElement pageElement = null;
	
	/**
	 * Copies all eight state fields, including the undo type. The page element is copied by
	 * reference, so both elements then point to the same page element object.
	 */
	public void copyFrom(ShapeElement el)
	{
		this.dirty = el.dirty;
		this.layer = el.layer;
		this.selected = el.selected;
		this.locked = el.locked;
		this.hidden = el.hidden;
		this.undoType = el.undoType;
		this.pageElement = el.pageElement;
		this.index = el.index;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// `Object.clone` makes a shallow copy, so reference fields such as `pageElement` are
		// shared with the clone.
		return super.clone();
	}

	public abstract RectF getBounds();

	public BinderPageElement getPageElement()
	{
		return pageElement;
	}

	private boolean dirty = false;

	private int layer = 0;
	// Selection state
	private boolean selected = false;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean tmp) {
		selected = tmp;
	}

	private boolean locked = false;
	private boolean hidden = false;
	private int index;

	/**
	 * By default the element contributes no files, adds nothing to either list and returns false.
	 */
	public boolean collectFiles(ArrayList<String> fileNames,ArrayList<String> filePaths)
	{
		return false;
	}
	public boolean isImageElement()
	{
		return false;
	}
};
