/*
 * An image button for a presence handle. setState picks the handle image: 0 shows green, -1 and 1
 * show red, and any other value keeps the current image. setNumberOfNotifications paints the
 * background red for any non-zero count, negative included, and clears it for zero. The initial
 * state of -1 draws nothing until setState is first called.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.evrizo.mobile.android.R;

public class PresenceHandleButton extends AppCompatImageButton {
    private int state = -1;
    private int notificationCount = 0;

    public PresenceHandleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PresenceHandleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateHandleImage() {
        switch (this.state) {
            case -1:
                setImageResource(R.drawable.ic_handle_red_right);
                break;
            case 0:
                setImageResource(R.drawable.ic_handle_green_right);
                break;
            case 1:
                setImageResource(R.drawable.ic_handle_red_right);
                break;
        }
    }

    private void updateBackground() {
        if (notificationCount != 0) {
            setBackgroundColor(0xFFff0000);
        } else {
            // An ARGB value of 0 is fully transparent, which removes the red highlight.
            setBackgroundColor(0);
        }
    }
    public void setNumberOfNotifications(int count) {
        this.notificationCount = count;
        updateBackground();
    }
    public void setState(int newState) {
        this.state = newState;
        updateHandleImage();
    }
}
