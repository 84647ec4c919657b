/*
 * Makes ClickableSpans in a TextView respond to taps while keeping ArrowKeyMovementMethod behavior
 * for everything else. A touch down on a span selects the span's text, and a touch up on it runs
 * the span's onClick. Touches elsewhere, and other actions such as moves, go to the superclass.
 */
package com.evrizo.mobile.android.conference;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableSpanMovementMethod extends ArrowKeyMovementMethod {
    private static ClickableSpanMovementMethod instance;

    /**
     * One shared instance, created on first call.
     */
    public static ClickableSpanMovementMethod getInstance() {
        if (instance == null)
            instance = new ClickableSpanMovementMethod();

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing the padding and then
            // adding the scroll offset. A touch at x 50 with 10 px left padding and no scroll
            // lands at layout x 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns the spans covering that offset; when several overlap,
            // only the first is used.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP)
                    links[0].onClick(widget);
                else if (action == MotionEvent.ACTION_DOWN)
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));

                return true;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
