/*
 * Edit text that recomputes its text size through ViewUtil.resizeText after every size or text
 * change, between the size it started with and a minimum read from the resizing_text_min_size
 * attribute.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.sdk.R;

/**
 * Edit text that adjusts its text size, down to a minimum, when its size or text changes.
 */
public class ResizingTextEditText extends AppCompatEditText {

    // Attributes
    private final int minTextSize;
    private final int initialTextSize;

    public ResizingTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size from the XML style, captured before any resizing, is the upper bound and
        // also the default minimum, so without the attribute both bounds are equal.
        initialTextSize = (int) getTextSize();

        // Retrieve the min text size from attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResizingText);
        minTextSize = (int) a.getDimension(R.styleable.ResizingText_resizing_text_min_size, initialTextSize);

        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resizing runs after the superclass has applied the new size, so resizeText sees the
        // current dimensions.
        ViewUtil.resizeText(this, initialTextSize, minTextSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        ViewUtil.resizeText(this, initialTextSize, minTextSize);
    }
}
