/*
 * Wraps every non-empty text with MentionMeUtil.wrapText before passing it to the inherited
 * setText, so mention formatting is applied whichever way the text is set.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.ui.util.MentionMeUtil;

/**
 * Text view that highlights '@mention' function in text when contents displayed in EditText
 */
public class MentionMeEditText extends AutoMentionedTextView
        implements ClearFocusInterface {

    public MentionMeEditText(Context context) {
        super(context);
    }

    public MentionMeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MentionMeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence originalText, TextView.BufferType type) {
        // Null and empty text skip wrapping and reach the superclass unchanged.
        if (originalText != null && 0 != originalText.length()) {
            originalText = MentionMeUtil.wrapText(originalText);
        }
        super.setText(originalText, type);
    }

}
