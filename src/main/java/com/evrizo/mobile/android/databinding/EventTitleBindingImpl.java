/*
 * Binds an event's title into a text view. setEventView stores the event and sets dirty bit 0x1,
 * and invalidateAll sets bit 0x2. Both then request a rebind, and executeBindings copies
 * getTitle() into textView when either bit is set. mDirtyFlags is only read or changed inside
 * synchronized(this), so a setter running during a binding pass cannot lose or double-apply a bit.
 */
package com.evrizo.mobile.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.mobile.android.ui.adapter.EventView;

public class EventTitleBindingImpl extends BaseDialpadBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = null;

	private final RelativeLayout rootLayout;
	/**
	 * Starts with every bit set, so hasPendingBindings reports true until the first
	 * executeBindings clears it.
	 */
	private long mDirtyFlags = -1L;

	public EventTitleBindingImpl(final DataBindingComponent bindingComponent, final View root) {
		// Two binding slots: slot 0 is the root RelativeLayout and slot 1 the title TextView.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
	}

	private EventTitleBindingImpl(final DataBindingComponent bindingComponent, final View root,
	                              final Object[] _bindings) {
		// The field count passed here is 0, so no observable is registered and onFieldChange has
		// nothing to react to.
		super(bindingComponent, root, 0, (TextView) _bindings[1]);
		this.rootLayout = (RelativeLayout) _bindings[0];
		this.rootLayout.setTag(null);
		this.textView.setTag(null);
		this.setRootTag(root);
		// Sets bit 0x2, so the first pass writes the title even before an event is set; with no
		// event, the text becomes null.
		this.invalidateAll();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0)
				return true;
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 2;
		}
		this.requestRebind();
	}

	@Override
	protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
		return false;
	}

	@Override
	public void setEventView(final EventView eventView) {
		this.eventView = eventView;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		// property id of the event view variable
		this.notifyPropertyChanged(14);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			// Takes the flags and clears them under the lock, then binds outside it; a change that
			// arrives meanwhile sets bits for the next pass.
			mDirtyFlags = 0;
		}
		String title;
		final EventView event = this.eventView;

		// Example: after setEventView alone, dirtyFlags is 0x1, and 0x1 & 0x3 is nonzero, so the
		// title is read and written. A null event writes null text.
		final long flags = dirtyFlags & 0x3L;

		if (flags != 0) {
			title = event != null ? event.getTitle() : null;
		} else {
			title = null;
		}

		if (flags != 0) {
			TextViewBindingAdapter.setText(this.textView, title);
		}
	}
}
