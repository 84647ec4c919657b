/*
 * A button with fixed colors that supplies its normal and pressed backgrounds and text colors to
 * the background-brandable base class, taking none of them from the organization branding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.sdk.R;

public class SecondaryButton extends BrandableBgButton {

	public SecondaryButton(Context context) {
        super(context);
	}

	public SecondaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

	public SecondaryButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}

	/**
	 * These hex values include a full alpha byte, so the fill is opaque grey.
	 */
	@Override
	protected Drawable getNormalBgDrawable() {
		GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(0xFFCCCCCC);
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
	}
	
	/**
	 * The pressed state uses a different fill and a literal radius of 3 passed straight to
	 * setCornerRadius, which takes pixels, instead of the dimension resource used by the normal
	 * state.
	 */
	@Override
	protected Drawable getPressedBgDrawalbe() {
		GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(0xFF999999);
        shape.setCornerRadius(3);
        return shape;
	}
	
	/**
	 * Full alpha here too, so this text color is also opaque.
	 */
	@Override
	protected int getNormalFgColor() {
		return 0xFF333333;
	} 

	/**
	 * This is the same value as the normal color, so pressing changes only the background.
	 */
	@Override
	protected int getPressedFgColor() {
		return 0xFF333333;
	} 
}
