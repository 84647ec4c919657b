/*
 * A text view whose normal text color is the branding's navigation foreground color when
 * navigation customization is on, and otherwise the textColor it was declared with; its color
 * filter ignores the flag.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class NavFgTextView extends BrandableTextView {

    /**
     * This is the fallback text color, filled in by loadTextColor in each constructor after the
     * base constructor returns.
     */
    private int defaultTextColor;

    public NavFgTextView(Context context) {
        super(context);
        loadTextColor(context, null);

    }

    public NavFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTextColor(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTextColor(context, attrs);
    }

    @Override
    protected int getNormalTextColor() {
        int color = 0;
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            color = OrgBranding.getInstance().getNavFgColor();
        } else {
            color = defaultTextColor;
        }

        return color;
    }

    /**
     * Resolves android:textColor from the attributes and the theme; with null attrs, as in the
     * one-argument constructor, only the theme is consulted, and if no color is found, index 0
     * yields Color.BLACK.
     */
    private void loadTextColor(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        defaultTextColor = ta.getColor(0, Color.BLACK);
        ta.recycle();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getNavFgColorFilter();
    }
}
