/*
 * Holds the font settings of a text tag and builds a matching Typeface from them.
 */
package com.belrazo.binder.ui.annotation.model;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

public class TextTagData {
    // bold ,italic font
    public boolean mIsFontBold, mIsFontItalic;
    public float mStrokeWidth = 5.f, mFontSize;
    public String mFontName, mAlign;
    /**
     * The outline starts white, while the font color stays null until it is set.
     */
    public Integer mOutlineColor = Color.WHITE, mFontColor;

    /**
     * Bold and italic together map to BOLD_ITALIC and neither maps to NORMAL. A null or empty font
     * name falls back to the default family with the same style.
     */
    public Typeface getTypeface() {
        int type = Typeface.NORMAL;
        if (mIsFontBold && mIsFontItalic) {
            type = Typeface.BOLD_ITALIC;
        } else if (mIsFontBold) {
            type = Typeface.BOLD;
        } else if (mIsFontItalic) {
            type = Typeface.ITALIC;
        }
        if (!TextUtils.isEmpty(mFontName)) {
            return Typeface.create(mFontName, type);
        } else {
            return Typeface.create(Typeface.DEFAULT, type);
        }
    }

    @Override
    public String toString() {
        return "TextTagData{" +
                "mFontName='" + mFontName + '\'' +
                ", mAlign='" + mAlign + '\'' +
                ", mIsFontBold=" + mIsFontBold +
                ", mIsFontItalic=" + mIsFontItalic +
                ", mOutlineColor=" + mOutlineColor +
                ", mFontColor=" + mFontColor +
                ", mFontSize=" + mFontSize +
                '}';
    }
}
