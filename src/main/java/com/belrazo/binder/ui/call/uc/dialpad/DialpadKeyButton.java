package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

/**
 * One key of the dial pad: a frame holding the key's digit label (R.id.dialpad_key_number).
 * Touches reach the keypad through its own touch listener; a click from an accessibility service,
 * which brings no touch, is told to the OnPressedListener as a press and a release.
 */
public class DialpadKeyButton extends FrameLayout {

    public interface OnPressedListener {
        void onPressed(View view, boolean pressed);
    }

    private OnPressedListener onPressedListener;

    public DialpadKeyButton(Context context) {
        super(context);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPressedListener(OnPressedListener listener) {
        onPressedListener = listener;
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (action == AccessibilityNodeInfo.ACTION_CLICK && onPressedListener != null) {
            onPressedListener.onPressed(this, true);
            onPressedListener.onPressed(this, false);
        }
        return super.performAccessibilityAction(action, arguments);
    }
}
