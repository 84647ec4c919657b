/*
 * Abstract binding for the voip_incall layout. It exposes the layout's plain views and five nested
 * bindings: header, footer, main controls, keypad and actions. It also holds three protected
 * variables that subclasses fill through setKeypadPresenter, setCall and setCallbacks. The static
 * inflate methods attach a binding to an existing view via ViewDataBinding.bind with that layout
 * id; the one-argument form uses the default binding component.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;
import com.evrizo.mobile.android.ui.voip.CallSession;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

public abstract class InCallBinding extends ViewDataBinding {
	public final ImageView avatar;

	public final CallBinding header;

	public final ActiveCallBinding footer;

	public final CallControlsBindingBase mainControls;

	public final KeypadBindingBase keypad;

	public final TextView timer;

	public final View divider;

	public final VoipCallBindingBase actions;

	protected AudioRouteHelper keypadPresenter;

	protected CallViewModel call;

	protected CallSession callbacks;

	protected InCallBinding(final Object _bindingComponent, final View _root, final int _localFieldCount,
	                        final ImageView avatar, final CallBinding header, final ActiveCallBinding footer, final CallControlsBindingBase mainControls,
	                        final KeypadBindingBase keypad, final TextView timer, final View divider, final VoipCallBindingBase actions) {
		super(_bindingComponent, _root, _localFieldCount);
		this.avatar = avatar;
		this.header = header;
		// Each nested binding is registered as contained, so its rebind requests are forwarded to
		// this parent binding instead of being scheduled on their own.
		setContainedBinding(this.header);
		this.footer = footer;
		setContainedBinding(this.footer);
		this.mainControls = mainControls;
		setContainedBinding(this.mainControls);
		this.keypad = keypad;
		setContainedBinding(this.keypad);
		this.timer = timer;
		this.divider = divider;
		this.actions = actions;
		setContainedBinding(this.actions);
	}

	public abstract void setKeypadPresenter(
			AudioRouteHelper keypadPresenter);

	public abstract void setCall(
			CallViewModel Call);

	public abstract void setCallbacks(
			CallSession callbacks);

	public static InCallBinding inflate(final View view) {
		return inflate(view, DataBindingUtil.getDefaultComponent());
	}

	/**
	 * Receives the binding component as Object instead of DataBindingComponent.
	 */
	@Deprecated
	public static InCallBinding inflate(final View view, final Object bindingComponent) {
		// Binds the given, already inflated view rather than inflating one. The cast relies on the
		// binding registered for voip_incall being an InCallBinding.
		return (InCallBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.voip_incall);
	}
}
