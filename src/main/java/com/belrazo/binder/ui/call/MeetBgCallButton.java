/*
 * A call button variant that leaves its appearance to its child views' state-dependent resources.
 * setEnabled passes the enabled flag to the background, icon and label instead of applying color
 * filters. Children are looked up in onFinishInflate, which must run before setEnabled, setIcon,
 * setText or setTextColor.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * Call button with an icon and a label whose parts follow its enabled state
 */
public class MeetBgCallButton extends FrameLayout {

    private static int disabledColor;
    private ImageView iconView;
    private TextView labelView;
    private View backgroundView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        disabledColor = getContext().getResources().getColor(R.color.tel_meet_disabled_color);
        iconView = (ImageView) super.findViewById(R.id.image1);
        labelView = (TextView) super.findViewById(R.id.text1);
        backgroundView = super.findViewById(R.id.background);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each child is enabled or disabled on its own, because a parent's enabled flag does not
        // pass down to its children. Their state-based drawables and colors then show the matching
        // look.
        backgroundView.setEnabled(enabled);
        iconView.setEnabled(enabled);
        labelView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setIcon(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setText(int resourceId) {
        labelView.setText(resourceId);
    }

    /**
     * Sets one fixed color on the label, replacing any state-based text color list. The label then
     * keeps this color whether enabled or disabled.
     */
    public void setTextColor(int color) {
        labelView.setTextColor(color);
    }

    public MeetBgCallButton(Context context) {
        super(context);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
