/*
 * A WebView that, on every measure pass, tells an optional listener whether the offered height is
 * smaller than its current height (true) or not (false), then measures as usual. With no listener
 * set, measuring is unchanged.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class MXClipWebView extends WebView {

    public MXClipWebView(Context context) {
        super(context);
    }

    public MXClipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXClipWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Compares against the last laid-out height: on the first pass getHeight() is 0, so false
        // is reported, and an equal height also reports false.
        if (getHeight() > newHeight) {
            if (keyboardListener != null) {
                keyboardListener.onVisibilityChange(true);
            }
        } else {
            if (keyboardListener != null) {
                keyboardListener.onVisibilityChange(false);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private OnKeyboardVisibilityListener keyboardListener;

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChange(boolean visible);
    }

    public void setListener(final OnKeyboardVisibilityListener listener) {
        keyboardListener = listener;
    }
}
