/*
 * Colors a switch's thumb and track from optional XML colors, with OrgBranding fallbacks. The
 * constructors read the three colors into fields. onAttachedToWindow builds two ColorStateLists,
 * the thumb from the branding and default colors and the track from their light variants, and
 * hands each to AndroidUtils.tint, so the colors are fixed anew at each attach.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public class BrandingSwitch extends SwitchCompat {
    /**
     * 0 marks an unset color, for which the attach code uses the branding or default color
     * instead. disableColor has no fallback and is used as read, 0 if absent.
     */
    private int onColor = 0;
    private int offColor = 0;
    private int disableColor;
    public BrandingSwitch(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    /**
     * Loops over only the attributes present; with a null AttributeSet the array holds only what
     * the theme or defStyle supplies.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.BrandingSwitch, defStyle, 0);

        final int N = a.getIndexCount();

        int attr = 0;

        for (int i = 0; i < N; ++i) {
            attr = a.getIndex(i);
            if (attr == R.styleable.BrandingSwitch_onColor) {
                onColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingSwitch_offColor) {
                offColor = a.getColor(attr, 0);
            }else if (attr == R.styleable.BrandingSwitch_disableColor) {
                disableColor = a.getColor(attr, 0);
            }
        }
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int brandingColor = OrgBranding.getInstance().getBrandingColor();
        // A nonzero XML color overrides branding: with onColor unset the branding color is used,
        // with onColor set it is kept.
        int onColor = this.onColor != 0? this.onColor:brandingColor;
        int offColor = OrgBranding.getInstance().getDefaultColor();
        offColor = this.offColor != 0? this.offColor:offColor;
        int disableColor = this.disableColor;

        int checkedColor = onColor;
        int uncheckedColor = offColor;

        int[] colors = {checkedColor,disableColor,uncheckedColor};
        // Specs are matched in order and the first match wins. Checked and enabled gives the on
        // color, any disabled state gives the disable color whether checked or not, and the empty
        // spec catches the rest, which is the unchecked enabled case.
        int[][] states={
                new int[]{android.R.attr.state_checked,android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}};
        ColorStateList colorList = new ColorStateList(states,colors);
        AndroidUtils.tint(getThumbDrawable(), colorList);




        // The track repeats the same rule with the light branding and light default colors,
        // keeping the same disable color.
        brandingColor = OrgBranding.getInstance().getLightBrandingColor();
        onColor = this.onColor != 0? this.onColor:brandingColor;
        offColor = OrgBranding.getInstance().getLightDefaultColor();
        offColor = this.offColor != 0? this.offColor:offColor;

        checkedColor = onColor;
        uncheckedColor = offColor;

        colors = new int[]{checkedColor,disableColor,uncheckedColor};
        states =new int[][]{
                new int[]{android.R.attr.state_checked,android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}};
        colorList = new ColorStateList(states,colors);
        AndroidUtils.tint(getTrackDrawable(), colorList);


    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
    }

}
