/*
 * Edits the text of one SVG textarea element in place. It shows the element's text and draws it at
 * the element's font size, with an optional stroke outline under the fill colour. Each text change
 * is written back into the element, which is resized, and the draw layer is asked to redraw.
 * refresh() pulls the element's colour, size, typeface and text back into the view and puts the
 * cursor at the end.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SignTextElement;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.page.sign.SignUtils;

public class MovableEditText extends EditText {
    private SVGTextareaElement svgTextarea;
    private DrawCallback drawCallback;

    public MovableEditText(Context context, SVGTextareaElement svgTextarea, DrawCallback drawCallback) {
        super(context);

        this.svgTextarea = svgTextarea;
        this.drawCallback = drawCallback;

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        setPadding(0, 0, 0, 0);

        this.setText(svgTextarea.getText());
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // 6 is EditorInfo.IME_ACTION_DONE, so the keyboard's action key shows Done.
        outAttrs.imeOptions = 6;

        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint textPaint = getPaint();
        textPaint.setTextSize(svgTextarea.getFontSize());

        // The outline pass runs only when a stroke colour is set, is not the Integer.MIN_VALUE
        // marker and has a positive width. The fill pass below then paints over it, so the outline
        // shows as a border around the glyphs.
        if (svgTextarea.getStrokeColor() != null &&
                svgTextarea.getStrokeColor() != Integer.MIN_VALUE &&
                svgTextarea.getStrokeWidth() > 0) {
            this.setTextColor(svgTextarea.getStrokeColor());

            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(svgTextarea.getStrokeWidth());

            super.onDraw(canvas);
        }

        // The fill pass always runs. The stroke width is reset to 0 because the paint is shared
        // and would otherwise keep the outline width.
        this.setTextColor(svgTextarea.getFillColor());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0);

        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // onTextChanged can be called from the EditText constructor before this field is assigned,
        // so a null element is skipped.
        if (svgTextarea != null) {
            if (!TextUtils.isEmpty(this.getText()) && !SignUtils.isSignElement(svgTextarea.getLevel())) {
                // measure(0, 0) uses UNSPECIFIED specs, which gives the text's natural size. The
                // width gets 50 px of slack, so a measured 120 px becomes 170. Sign elements are
                // not resized here.
                this.measure(0, 0);
                svgTextarea.setWidth(this.getMeasuredWidth() + 50);
                svgTextarea.setHeight(this.getMeasuredHeight());
            }

            String text2 = "";
            if(this.getText() != null) {
                text2 = this.getText().toString();
            }

            svgTextarea.setText(text2);

            // level 90 marks a sign text element, which is resized to its text
            if (svgTextarea.getLevel() == 90) {
                // The cast relies on level 90 being used only by SignTextElement instances.
                SignTextElement signTextElement = (SignTextElement) svgTextarea;
                signTextElement.resizeToText();
            }

            drawCallback.invalidateDrawLayer();
        }
    }

    public void refresh() {
        this.setTextColor(svgTextarea.getFillColor());
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, svgTextarea.getFontSize());
        this.setTypeface(svgTextarea.getTypeface2());

        this.setText(svgTextarea.getText());

        // Deferred to the view's message queue; it moves the cursor to the end of the newly set
        // text.
        this.post(new Runnable() {
            @Override
            public void run() {
                MovableEditText.this.setSelection(MovableEditText.this.getText().length());
            }
        });
    }

}
