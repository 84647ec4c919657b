/*
 * Frame layout that reports each click on itself to an OnVideoFrameEventsListener as a single tap.
 * Every constructor installs the click handler, which reads the listener at click time, so the
 * listener can be set or changed after construction. disableClickListener removes the handler,
 * after which no further taps are reported.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXVideoFrame extends FrameLayout {
    OnVideoFrameEventsListener listener;

    public MXVideoFrame(Context context) {
        super(context);
        setUpClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpClickListener();
    }

    private void setUpClickListener() {
        //always enable click
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The handler is set on this frame itself, so v is always this instance and
                    // the cast holds.
                    listener.onSingleTapped((MXVideoFrame) v);
                }
            }
        });
    }

    public void disableClickListener() {
        setOnClickListener(null);
    }

    public void setFloatMode(boolean floatMode) {
    }

    public void setOnEventListener(OnVideoFrameEventsListener listener) {
        this.listener = listener;
    }

    public interface OnVideoFrameEventsListener {
        void onSingleTapped(MXVideoFrame v);
    }
}
