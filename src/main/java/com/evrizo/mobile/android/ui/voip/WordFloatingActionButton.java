package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.belrazo.binder.ui.widget.WordImageButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button that also shows its word (android:text, in android:textColor) under
 * its placeholder image, as WordImageButton does, so a call button says what it does.
 */
public class WordFloatingActionButton extends FloatingActionButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence word;

    public WordFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        word = WordImageButton.word(context, attrs, paint);
    }

    /** Sets the word, for a button whose action the code changes (decline while ringing, then hang up). */
    public void setWord(CharSequence word) {
        this.word = word;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        WordImageButton.drawWord(this, canvas, paint, word);
    }
}
