/*
 * Binds the in-call DTMF keypad. The constructor maps 26 views from the layout and creates one
 * ClickListener per key plus one for the hide control, each tagged with a numeric callback id. A
 * click returns through onClick, which turns the id into a character for the call model's
 * onKeyPressed, or hides the keypad. setCall registers the model for change notifications.
 * executeBindings runs on the full-invalidate bit: it attaches the listeners and colours each
 * separator according to whether the call background colour is dark. mDirtyFlags is shared between
 * the setters and the binding pass, guarded by synchronized(this).
 */
package com.evrizo.mobile.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.ViewHelper;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

/**
 * Wires the twelve keypad buttons and the control that hides the keypad to the call view model and
 * tints the separators to contrast with the call background.
 */
public class KeypadBindingImpl extends KeypadBindingBase implements ClickListener.ClickHandler {

	/**
	 * The layout includes no other layouts, so there is nothing for mapBindings to expand.
	 */
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;

	static {
		// Lists views that mapBindings finds by resource id rather than by binding tag, together
		// with the slot each goes into.
		sViewsWithIds = new SparseIntArray();
		// The constructor reads slot 24 back as the dtmfInput TextView.
		sViewsWithIds.put(R.id.incall_dtmf_input, 24);
		// Slot 25 becomes hideControl, which gets callback 13.
		sViewsWithIds.put(R.id.incall_dialpad_hide, 25);
	}

	private final LinearLayout rootLayout;
	private final View dialKey5Separator;
	private final View dialKey6Separator;
	private final View dialKey7Separator;
	private final View dialKey8Separator;
	private final View dialKey9Separator;
	private final View dialKey1Separator;
	private final View dialStarSeparator;
	private final View dialKey0Separator;
	private final View dialKey2Separator;
	private final View dialKey3Separator;
	private final View dialKey4Separator;
	private final View hideControl;
	/**
	 * The listeners are created once in the constructor and reattached as the same instances on
	 * every full rebind.
	 */
	private final View.OnClickListener key0Listener;
	private final View.OnClickListener key6Listener;
	private final View.OnClickListener key2Listener;
	private final View.OnClickListener keyPoundListener;
	private final View.OnClickListener key9Listener;
	private final View.OnClickListener key5Listener;
	private final View.OnClickListener key1Listener;
	private final View.OnClickListener key8Listener;
	private final View.OnClickListener key4Listener;
	private final View.OnClickListener keyStarListener;
	private final View.OnClickListener key7Listener;
	private final View.OnClickListener key3Listener;
	private final View.OnClickListener hideListener;
	/**
	 * Bit 0x1 marks a change of the call variable, and bit 0x2 a full invalidate. It starts at -1,
	 * all bits set, until invalidateAll replaces it with 2.
	 */
	private long mDirtyFlags = -1L;

	public KeypadBindingImpl(final DataBindingComponent bindingComponent, final View root) {
		// 26 slots: 0 is the root, odd slots 1 to 23 are keys, even slots 2 to 22 are the
		// separators after them, 24 is the DTMF input and 25 the control that hides the keypad.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
	}

	private KeypadBindingImpl(final DataBindingComponent bindingComponent, final View root,
	                          final Object[] _bindings) {
		// Local field count 1 reserves the single observable slot used by setCall. Because super
		// takes key0 first, key0 comes from slot 21, the star key from 19 and the pound key from
		// 23.
		super(bindingComponent, root, 1, (LinearLayout) _bindings[21], (LinearLayout) _bindings[1], (LinearLayout) _bindings[3], (LinearLayout) _bindings[5], (LinearLayout) _bindings[7], (LinearLayout) _bindings[9], (LinearLayout) _bindings[11], (LinearLayout) _bindings[13], (LinearLayout) _bindings[15], (LinearLayout) _bindings[17], (LinearLayout) _bindings[23], (LinearLayout) _bindings[19], (TextView) _bindings[24]);
		// Clears the tag mapBindings used to find each view, once the view is held in a field.
		this.key0.setTag(null);
		this.key1.setTag(null);
		this.key2.setTag(null);
		this.key3.setTag(null);
		this.key4.setTag(null);
		this.key5.setTag(null);
		this.key6.setTag(null);
		this.key7.setTag(null);
		this.key8.setTag(null);
		this.key9.setTag(null);
		this.keyPound.setTag(null);
		this.keyStar.setTag(null);
		this.rootLayout = (LinearLayout) _bindings[0];
		this.rootLayout.setTag(null);
		this.dialKey5Separator = (View) _bindings[10];
		this.dialKey5Separator.setTag(null);
		this.dialKey6Separator = (View) _bindings[12];
		this.dialKey6Separator.setTag(null);
		this.dialKey7Separator = (View) _bindings[14];
		this.dialKey7Separator.setTag(null);
		this.dialKey8Separator = (View) _bindings[16];
		this.dialKey8Separator.setTag(null);
		this.dialKey9Separator = (View) _bindings[18];
		this.dialKey9Separator.setTag(null);
		this.dialKey1Separator = (View) _bindings[2];
		this.dialKey1Separator.setTag(null);
		this.dialStarSeparator = (View) _bindings[20];
		this.dialStarSeparator.setTag(null);
		this.dialKey0Separator = (View) _bindings[22];
		this.dialKey0Separator.setTag(null);
		this.dialKey2Separator = (View) _bindings[4];
		this.dialKey2Separator.setTag(null);
		this.dialKey3Separator = (View) _bindings[6];
		this.dialKey3Separator.setTag(null);
		this.dialKey4Separator = (View) _bindings[8];
		this.dialKey4Separator.setTag(null);
		this.hideControl = (View) _bindings[25];
		// Tags the root with this binding, so the binding can later be looked up from the root
		// view.
		this.setRootTag(root);
		// Callback ids decide which character is sent: 1 to 9 are those digits, 10 is star, 11 is
		// zero, 12 is pound, 13 hides the keypad. They must match the cases in onClick.
		this.key0Listener = new ClickListener(this, 11);
		this.key6Listener = new ClickListener(this, 6);
		this.key2Listener = new ClickListener(this, 2);
		this.keyPoundListener = new ClickListener(this, 12);
		this.key9Listener = new ClickListener(this, 9);
		this.key5Listener = new ClickListener(this, 5);
		this.key1Listener = new ClickListener(this, 1);
		this.key8Listener = new ClickListener(this, 8);
		this.key4Listener = new ClickListener(this, 4);
		this.keyStarListener = new ClickListener(this, 10);
		this.key7Listener = new ClickListener(this, 7);
		this.key3Listener = new ClickListener(this, 3);
		this.hideListener = new ClickListener(this, 13);
		// Must run after the listener fields are set, because the first executeBindings attaches
		// them.
		this.invalidateAll();
	}

	/**
	 * True while any dirty bit is set, that is, from construction or a setter until the next
	 * executeBindings clears the flags.
	 */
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
			// Assigns rather than ORs, so a pending 0x1 is dropped. With 0x2 set, executeBindings
			// performs all of its work anyway.
			mDirtyFlags = 2;
		}
		this.requestRebind();
	}

	@Override
	protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
		// Local field 0 is the slot that setCall registers the model under. Any other id returns
		// false, so no rebind is requested.
		switch (localFieldId) {
			case 0:
				return this.onChangeCall((CallViewModel) object, fieldId);
		}
		return false;
	}

	/**
	 * Returning true tells the framework to schedule a rebind. A notification naming a specific
	 * property id returns false and sets no bit.
	 */
	private boolean onChangeCall(final CallViewModel Call, final int fieldId) {
		// 0 stands for a change of the whole object
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void setCall(final CallViewModel Call) {
		// Moves observation from the previous model to the new one; passing null just ends
		// observation.
		this.updateRegistration(0, Call);
		// onClick reads this field at click time, so after setCall(null) every key press is
		// ignored.
		this.mCall = Call;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		// property id of the call variable
		this.notifyPropertyChanged(12);
		super.requestRebind();
	}

	@Override
	public final void onClick(final int callbackId, final View view) {
		// Reads the field once, so the null check and the call use the same model even if setCall
		// runs meanwhile.
		final CallViewModel call = this.mCall;
		// Example: tapping key0 fires its listener with id 11, which reaches case 11 and sends
		// '0'. An id with no case does nothing.
		switch (callbackId) {
			case 1:
				// Call != null
				final boolean callJavaLangObjectNull = call != null;
				if (callJavaLangObjectNull) {
					call.onKeyPressed('1');
				}
				break;
			case 2:
				// Call != null
				final boolean callJavaLangObjectNull1 = call != null;
				if (callJavaLangObjectNull1) {
					call.onKeyPressed('2');
				}
				break;
			case 3:
				// Call != null
				final boolean callJavaLangObjectNull2 = call != null;
				if (callJavaLangObjectNull2) {
					call.onKeyPressed('3');
				}
				break;
			case 4:
				// Call != null
				final boolean callJavaLangObjectNull3 = call != null;
				if (callJavaLangObjectNull3) {
					call.onKeyPressed('4');
				}
				break;
			case 5:
				// Call != null
				final boolean callJavaLangObjectNull4 = call != null;
				if (callJavaLangObjectNull4) {
					call.onKeyPressed('5');
				}
				break;
			case 6:
				// Call != null
				final boolean callJavaLangObjectNull5 = call != null;
				if (callJavaLangObjectNull5) {
					call.onKeyPressed('6');
				}
				break;
			case 7:
				// Call != null
				final boolean callJavaLangObjectNull6 = call != null;
				if (callJavaLangObjectNull6) {
					call.onKeyPressed('7');
				}
				break;
			case 8:
				// Call != null
				final boolean callJavaLangObjectNull7 = call != null;
				if (callJavaLangObjectNull7) {
					call.onKeyPressed('8');
				}
				break;
			case 9:
				// Call != null
				final boolean callJavaLangObjectNull8 = call != null;
				if (callJavaLangObjectNull8) {
					call.onKeyPressed('9');
				}
				break;
			case 10:
				// Call != null
				final boolean callJavaLangObjectNull9 = call != null;
				if (callJavaLangObjectNull9) {
					call.onKeyPressed('*');
				}
				break;
			case 11:
				// Call != null
				final boolean callJavaLangObjectNull10 = call != null;
				if (callJavaLangObjectNull10) {
					call.onKeyPressed('0');
				}
				break;
			case 12:
				// Call != null
				final boolean callJavaLangObjectNull11 = call != null;
				if (callJavaLangObjectNull11) {
					call.onKeyPressed('#');
				}
				break;
			case 13:
				if (call != null) {
					// The hide control only asks the model to hide the keypad; it sends no key.
					call.showKeypad(false);
				}
				break;
		}
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Takes the flags and clears them under the lock, then touches views outside it; a
			// setter that runs meanwhile sets bits for the next pass.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}

		// Only the full-invalidate bit 0x2 leads to view work; a pass with just 0x1 from setCall
		// changes no view.
		if ((dirtyFlags & 0x2L) != 0) {
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialKey2Separator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialKey2Separator, R.color.voip_background)) ? 0x20L : 0x10L;
			}
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialKey9Separator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialKey9Separator, R.color.voip_background)) ? 0x8000L : 0x4000L;
			}
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialKey5Separator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialKey5Separator, R.color.voip_background)) ? 0x8L : 0x4L;
			}
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialKey3Separator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialKey3Separator, R.color.voip_background)) ? 0x20000L : 0x10000L;
			}
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialKey6Separator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialKey6Separator, R.color.voip_background)) ? 0x800000L : 0x400000L;
			}
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialKey7Separator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialKey7Separator, R.color.voip_background)) ? 0x200000L : 0x100000L;
			}
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialKey4Separator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialKey4Separator, R.color.voip_background)) ? 0x80000L : 0x40000L;
			}
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialStarSeparator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialStarSeparator, R.color.voip_background)) ? 0x2000L : 0x1000L;
			}
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialKey0Separator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialKey0Separator, R.color.voip_background)) ? 0x800L : 0x400L;
			}
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialKey8Separator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialKey8Separator, R.color.voip_background)) ? 0x200L : 0x100L;
			}
			if ((dirtyFlags & 0x2L) != 0) {
				// read ViewHelper.isDarkColor(dialKey1Separator.getResources().getColor(R.color.voip_background))
				dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.dialKey1Separator, R.color.voip_background)) ? 0x80L : 0x40L;
			}
		}
		// Runs on the first pass after construction and after each invalidateAll; the same block
		// both attaches every click listener and sets every separator colour.
		if ((dirtyFlags & 0x2L) != 0) {
			this.key0.setOnClickListener(this.key0Listener);
			this.key1.setOnClickListener(this.key1Listener);
			this.key2.setOnClickListener(this.key2Listener);
			this.key3.setOnClickListener(this.key3Listener);
			this.key4.setOnClickListener(this.key4Listener);
			this.key5.setOnClickListener(this.key5Listener);
			this.key6.setOnClickListener(this.key6Listener);
			this.key7.setOnClickListener(this.key7Listener);
			this.key8.setOnClickListener(this.key8Listener);
			this.key9.setOnClickListener(this.key9Listener);
			this.keyPound.setOnClickListener(this.keyPoundListener);
			this.keyStar.setOnClickListener(this.keyStarListener);
			this.hideControl.setOnClickListener(this.hideListener);
			// isDarkColor is evaluated again here rather than taken from the bits set above. A
			// dark voip_background selects line_separator_w, otherwise line_separator_b, and the
			// colour is wrapped in a drawable for the separator's background.
			ViewBindingAdapter.setBackground(this.dialKey5Separator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialKey5Separator, R.color.voip_background)) ? getColorFromResource(this.dialKey5Separator, R.color.line_separator_w) : getColorFromResource(this.dialKey5Separator, R.color.line_separator_b)));
			ViewBindingAdapter.setBackground(this.dialKey6Separator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialKey6Separator, R.color.voip_background)) ? getColorFromResource(this.dialKey6Separator, R.color.line_separator_w) : getColorFromResource(this.dialKey6Separator, R.color.line_separator_b)));
			ViewBindingAdapter.setBackground(this.dialKey7Separator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialKey7Separator, R.color.voip_background)) ? getColorFromResource(this.dialKey7Separator, R.color.line_separator_w) : getColorFromResource(this.dialKey7Separator, R.color.line_separator_b)));
			ViewBindingAdapter.setBackground(this.dialKey8Separator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialKey8Separator, R.color.voip_background)) ? getColorFromResource(this.dialKey8Separator, R.color.line_separator_w) : getColorFromResource(this.dialKey8Separator, R.color.line_separator_b)));
			ViewBindingAdapter.setBackground(this.dialKey9Separator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialKey9Separator, R.color.voip_background)) ? getColorFromResource(this.dialKey9Separator, R.color.line_separator_w) : getColorFromResource(this.dialKey9Separator, R.color.line_separator_b)));
			// Each separator resolves its colours through its own view, so all of them agree as
			// long as the views share the same resources.
			ViewBindingAdapter.setBackground(this.dialKey1Separator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialKey1Separator, R.color.voip_background)) ? getColorFromResource(this.dialKey1Separator, R.color.line_separator_w) : getColorFromResource(this.dialKey1Separator, R.color.line_separator_b)));
			ViewBindingAdapter.setBackground(this.dialStarSeparator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialStarSeparator, R.color.voip_background)) ? getColorFromResource(this.dialStarSeparator, R.color.line_separator_w) : getColorFromResource(this.dialStarSeparator, R.color.line_separator_b)));
			ViewBindingAdapter.setBackground(this.dialKey0Separator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialKey0Separator, R.color.voip_background)) ? getColorFromResource(this.dialKey0Separator, R.color.line_separator_w) : getColorFromResource(this.dialKey0Separator, R.color.line_separator_b)));
			ViewBindingAdapter.setBackground(this.dialKey2Separator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialKey2Separator, R.color.voip_background)) ? getColorFromResource(this.dialKey2Separator, R.color.line_separator_w) : getColorFromResource(this.dialKey2Separator, R.color.line_separator_b)));
			ViewBindingAdapter.setBackground(this.dialKey3Separator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialKey3Separator, R.color.voip_background)) ? getColorFromResource(this.dialKey3Separator, R.color.line_separator_w) : getColorFromResource(this.dialKey3Separator, R.color.line_separator_b)));
			ViewBindingAdapter.setBackground(this.dialKey4Separator, Converters.convertColorToDrawable(ViewHelper.isDarkColor(getColorFromResource(this.dialKey4Separator, R.color.voip_background)) ? getColorFromResource(this.dialKey4Separator, R.color.line_separator_w) : getColorFromResource(this.dialKey4Separator, R.color.line_separator_b)));
		}
	}
}
