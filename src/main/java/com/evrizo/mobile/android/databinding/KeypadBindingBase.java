/*
 * Abstract binding for the DTMF keypad: it keeps the twelve key layouts and the dtmfInput text
 * view in public fields. The subclass's setCall supplies the CallViewModel held in mCall.
 * KeypadBindingImpl is that subclass; it fills these fields from its binding slots and routes
 * clicks to the model.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.voip.CallViewModel;

public abstract class KeypadBindingBase extends ViewDataBinding {

	public final LinearLayout key0;

	public final LinearLayout key1;

	public final LinearLayout key2;

	public final LinearLayout key3;

	public final LinearLayout key4;

	public final LinearLayout key5;

	public final LinearLayout key6;

	public final LinearLayout key7;

	public final LinearLayout key8;

	public final LinearLayout key9;

	public final LinearLayout keyPound;

	public final LinearLayout keyStar;

	public final TextView dtmfInput;

	/**
	 * Protected, so the subclass's click handler can read the model in effect at click time; it
	 * stays null until setCall assigns it.
	 */
	protected CallViewModel mCall;

	/**
	 * The parameters are positional: key0 through key9, then pound, star and dtmfInput. Because
	 * every key is a LinearLayout, passing them in another order compiles but wires keys to the
	 * wrong fields.
	 */
	protected KeypadBindingBase(final Object _bindingComponent, final View _root, final int _localFieldCount,
	                            final LinearLayout key0, final LinearLayout key1, final LinearLayout key2, final LinearLayout key3, final LinearLayout key4, final LinearLayout key5,
	                            final LinearLayout key6, final LinearLayout key7, final LinearLayout key8, final LinearLayout key9, final LinearLayout keyPound, final LinearLayout keyStar,
	                            final TextView dtmfInput) {
		super(_bindingComponent, _root, _localFieldCount);
		this.key0 = key0;
		this.key1 = key1;
		this.key2 = key2;
		this.key3 = key3;
		this.key4 = key4;
		this.key5 = key5;
		this.key6 = key6;
		this.key7 = key7;
		this.key8 = key8;
		this.key9 = key9;
		this.keyPound = keyPound;
		this.keyStar = keyStar;
		this.dtmfInput = dtmfInput;
	}

	public abstract void setCall(
			CallViewModel call);

}
