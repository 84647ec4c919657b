package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

/**
 * An input that offers people to mention while an '@' word is typed: the word, '@' included, is
 * handed to the OnAutoMentionedListener (which narrows the adapter) and then filtered, and a
 * picked name replaces it as "@Name ".
 */
public class AutoMentionedTextView extends AppCompatMultiAutoCompleteTextView {

    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence constraint);
    }

    private OnAutoMentionedListener onAutoMentionedListener;

    public AutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setThreshold(1);
        setTokenizer(new MentionTokenizer());
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        onAutoMentionedListener = listener;
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        CharSequence token = text.subSequence(start, end);
        if (token.length() == 0 || token.charAt(0) != '@') {
            dismissDropDown();
            return;
        }
        if (onAutoMentionedListener != null) {
            onAutoMentionedListener.onPerformFiltering(token);
        }
        super.performFiltering(text, start, end, keyCode);
    }

    /**
     * A token runs from an '@' that starts a word to the cursor.
     */
    static class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != '@' && !Character.isWhitespace(text.charAt(i - 1))) {
                i--;
            }
            if (i > 0 && text.charAt(i - 1) == '@' && (i == 1 || Character.isWhitespace(text.charAt(i - 2)))) {
                return i - 1;
            }
            return cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            String mention = (text.length() > 0 && text.charAt(0) == '@' ? "" : "@") + text + " ";
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(mention);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, mention.length() - text.length() - 1);
                return sp;
            }
            return mention;
        }
    }
}
