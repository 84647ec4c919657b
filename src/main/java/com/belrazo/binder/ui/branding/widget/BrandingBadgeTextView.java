/*
 * A text view shown as a badge: once attached to a window it sets its text to white and fills its
 * existing background shape with the branding color from the OrgBranding singleton. The
 * constructors add nothing, so the badge color is set only when the view is attached.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingBadgeTextView extends AppCompatTextView {
    public BrandingBadgeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTextColor(Color.WHITE);
        // Expects the background to already be a GradientDrawable, set from layout or style; both
        // the cast and setColor depend on that.
        GradientDrawable shape = (GradientDrawable) getBackground();
        shape.setColor(OrgBranding.getInstance().getBrandingColor());
    }

    public BrandingBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
