/*
 * Image view that takes the full offered width and a height capped at half that width. The spec
 * mode is ignored; only the spec sizes are used.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SignatureImageView extends AppCompatImageView {
    public SignatureImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // For example, width 600 with height 800 measures 600x300, while width 600 with height 200
        // keeps 600x200.
        int mW = (int) (sizeWidth * 0.5F);
        int mH = sizeHeight;
        if (mW < mH) {
            mH = mW;
        }

        setMeasuredDimension(sizeWidth, mH);
    }

    public SignatureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignatureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
