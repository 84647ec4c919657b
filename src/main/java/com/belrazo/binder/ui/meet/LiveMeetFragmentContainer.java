package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The frame that holds the shared pages of a meet. It watches the touches passing to its children
 * and tells its listener of a tap (a touch let go near where it went down), without taking the
 * touch away from the pages.
 */
public class LiveMeetFragmentContainer extends FrameLayout {

    public interface onMotionEventListener {
        void onClickUp();
    }

    private onMotionEventListener motionEventListener;
    private float downX;
    private float downY;
    private boolean tapping;

    public LiveMeetFragmentContainer(Context context) {
        super(context);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMotionEventListener(onMotionEventListener listener) {
        motionEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tapping = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                    tapping = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                tapping = false;
                break;
            case MotionEvent.ACTION_UP:
                if (tapping && motionEventListener != null) {
                    motionEventListener.onClickUp();
                }
                tapping = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
