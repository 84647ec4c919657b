/*
 * Passes a text view's non-empty text through OrgBranding.getBrandingString each time it is
 * attached to a window, leaving colors as set; setEnabled only defers to the superclass.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingTextTextView extends AppCompatTextView {


    public BrandingTextTextView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs on every attach, so text set before attaching is rewritten, while text set
        // afterwards stays as given until the next attach.
        if(!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

    }

    public BrandingTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
