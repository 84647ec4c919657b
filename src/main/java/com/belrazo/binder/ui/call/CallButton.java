/*
 * A call button built on FrameLayout that finds its icon, label and background children after
 * inflation and shows its enabled state by tinting them. When disabled, the background drawable
 * and the icon are multiplied by one shared disabled color and the label is disabled. Enabling
 * clears those filters. onFinishInflate must run before setEnabled, setIcon or setText, since they
 * use the child fields without null checks.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * Call button with an icon and a label, tinted when disabled
 */
public class CallButton extends FrameLayout {

    /**
     * Static, so every CallButton shares one value, and each inflation reloads it from the same
     * color resource.
     */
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
        Drawable background = backgroundView.getBackground();
        if (background != null) {
            if (enabled) {
                background.setColorFilter(null);
            } else {
                // MULTIPLY darkens each pixel by the disabled color instead of replacing it, so
                // the drawable's shape stays visible.
                background.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            }
        }
        if (enabled) {
            iconView.setColorFilter(null);
        } else {
            iconView.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
        }
        labelView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setIcon(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setText(int resourceId) {
        labelView.setText(resourceId);
    }

    public CallButton(Context context) {
        super(context);
    }

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
