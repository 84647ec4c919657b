package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image with rounded corners (a logo or a binder cover).
 */
public class RoundedImageView extends AvatarView {

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShapeType(SHAPE_ROUNDED_RECT);
    }
}
