/*
 * Gives a button one of several branded looks: solid backgrounds built as pressed/enabled state
 * lists tinted from OrgBranding, or bordered backgrounds taken straight from drawable resources,
 * each paired with a text color. The public style setters are the entry points. The three
 * solid-style setters store their state list in one cached field that a private factory builds on
 * first use. The border styles and deactivate set the background from a resource instead, and
 * activate simply applies the meet style.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class BrandingStateButton extends AppCompatButton {

    /**
     * Built by whichever solid-style setter runs first; later solid-style calls reuse it instead
     * of building a new one.
     */
    private StateListDrawable stateDrawable;

    public BrandingStateButton(Context context) {
        super(context);
    }


    /**
     * Builds a two-entry state list from the same shape resource loaded twice, both filled with
     * the meet color; the pressed copy gets alpha 150 of 255, about 59% opaque, so a press shows
     * as a lighter fill.
     */
    private StateListDrawable createMeetStateDrawable(int resId) {

        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(resId);
        normalDrawable.setColor(OrgBranding.getInstance().getMeetColor());

        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(resId);
        pressedDrawable.setColor(OrgBranding.getInstance().getMeetColor());
        pressedDrawable.setAlpha(150);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Entries are matched in order and the first match wins, so the pressed entry must come
        // before the plain enabled one or it would never be chosen; a disabled button matches
        // neither entry and shows no background.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);

        return stateListDrawable;
    }


    /**
     * Same two-entry list as the meet variant but filled with the branding color; mutate() gives
     * each copy its own state, so setColor and setAlpha on one do not leak into the other or into
     * other users of the resource.
     */
    private StateListDrawable createBrandingStateDrawable(int resId) {

        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(resId).mutate();
        normalDrawable.setColor(OrgBranding.getInstance().getBrandingColor());

        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(resId).mutate();
        pressedDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
        pressedDrawable.setAlpha(150);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);

        return stateListDrawable;
    }

    /**
     * Same construction again, filled with the branding foreground color; used by
     * setBrandingFgStyle.
     */
    private StateListDrawable createBrandingForegroundStateDrawable(int resId) {

        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(resId).mutate();
        normalDrawable.setColor(OrgBranding.getInstance().getBrandingForegroundColor());

        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(resId).mutate();
        pressedDrawable.setColor(OrgBranding.getInstance().getBrandingForegroundColor());
        pressedDrawable.setAlpha(150);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);

        return stateListDrawable;
    }

    public void activate() {
        setMeetStyle();
    }

    public void deactivate() {
        // Text from the mxCommon2 color resource and the stateful secondary background resource,
        // which replaces any branded drawable set earlier.
        setTextColor(getResources().getColor(R.color.mxCommon2));
        setBackgroundResource(R.drawable.stateful_secondary_button);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * Outlined variant: text in the branding foreground color over a white bordered background
     * resource; the cached state list is left untouched.
     */
    public void setBrandingFgBorderStyle() {
        int borderColor = OrgBranding.getInstance().getBrandingForegroundColor();
        setTextColor(borderColor);
        super.setBackgroundResource(R.drawable.bg_white_border_button_normal);
    }

    /**
     * Text in the branding color over a state list filled with the branding foreground color, the
     * reverse pairing of setNormalStyle.
     */
    public void setBrandingFgStyle(){
        int borderColor = OrgBranding.getInstance().getBrandingColor();
        setTextColor(borderColor);
        if(stateDrawable == null) {
            stateDrawable = createBrandingForegroundStateDrawable(R.drawable.bg_primary_button_normal);
        }
        super.setBackgroundDrawable(stateDrawable);
    }

    /**
     * Text in the meet foreground color over the meet-colored state list; this is also what
     * activate applies.
     */
    public void setMeetStyle(){
        int borderColor = OrgBranding.getInstance().getMeetForegroundColor();
        setTextColor(borderColor);
        if(stateDrawable == null) {
            stateDrawable = createMeetStateDrawable(R.drawable.bg_meet_button_normal);
        }
        super.setBackgroundDrawable(stateDrawable);
    }

    /**
     * Outlined variant with text in the branding color over the primary border resource.
     */
    public void setNormalBorderStyle() {
        int borderColor = OrgBranding.getInstance().getBrandingColor();
        setTextColor(borderColor);
        super.setBackgroundResource(R.drawable.bg_primary_border_button_normal);
    }


    /**
     * Text in the branding foreground color over the branding-colored state list.
     */
    public void setNormalStyle(){
        int backgroundColor = OrgBranding.getInstance().getBrandingForegroundColor();
        setTextColor(backgroundColor);
        if(stateDrawable == null) {
            stateDrawable = createBrandingStateDrawable(R.drawable.bg_primary_button_normal);
        }
        super.setBackgroundDrawable(stateDrawable);
    }
    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
