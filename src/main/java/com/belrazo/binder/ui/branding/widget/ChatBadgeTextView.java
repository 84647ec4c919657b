/*
 * Colors a chat badge when attached: white text over a background filled with the branding color
 * when the chat bubble branding flag is enabled, and with the default primary color otherwise.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.sdk.R;

public class ChatBadgeTextView extends AppCompatTextView {

    public ChatBadgeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setTextColor(Color.WHITE);
        // The background must already be a GradientDrawable; any other drawable type makes this
        // cast throw, and a missing background fails at setColor.
        GradientDrawable background =  (GradientDrawable)getBackground();
        background.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding)? OrgBranding.getInstance().getBrandingColor():ApplicationDelegate.getColor(R.color.def_primary_color));
    }

    public ChatBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
