/*
 * A TimePicker whose state saving returns null instead of propagating a NullPointerException from
 * the superclass. In that case no state is saved for the picker.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class OllesTimePicker extends TimePicker {
    public OllesTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OllesTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        try {
            return super.onSaveInstanceState();
        } catch (NullPointerException npe) {
            return null;
        }
    }
}
