/*
 * Styles a tab label on attach: non-empty text is passed through OrgBranding.getBrandingString,
 * and the text color becomes a ColorStateList that switches between a slide text color and the
 * branding color on selection. The list is built once per view and reused on later attaches.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class BrandingTabTextView extends AppCompatTextView {

    private ColorStateList textColorList;

    public BrandingTabTextView(Context context) {
        super(context);
    }

    /**
     * Built lazily, so the branding color is read at the first attach; a later branding change
     * does not reach this view.
     */
    private void applyTabTextColor() {
        if(textColorList == null) {
            textColorList = createTextColorList(ApplicationDelegate.getColor(R.color.clr_slide_text), OrgBranding.getInstance().getBrandingColor());
        }
        super.setTextColor(textColorList);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Empty or null text is skipped, so getBrandingString only sees real text; each attach
        // passes the current text through again.
        if(!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
        applyTabTextColor();

    }

    public BrandingTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Two specs: not selected gives normalColor, selected gives focusedColor, and between them
     * they cover every state.
     */
    private ColorStateList createTextColorList(int normalColor, int focusedColor) {
        int[] colors = new int[]{normalColor, focusedColor};
        int[][] states = new int[2][];
        states[0] = new int[]{-android.R.attr.state_selected};
        states[1] = new int[]{android.R.attr.state_selected};
        return new ColorStateList(states, colors);
    }
}
