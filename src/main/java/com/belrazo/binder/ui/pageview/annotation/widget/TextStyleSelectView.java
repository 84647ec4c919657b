package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.pageview.annotation.signature.ColorPenPanel;
import com.belrazo.sdk.R;

/**
 * The text style bar of the bubble and tag editors: bold, italic, smaller, bigger, alignment,
 * font colour, outline colour, font and done. Each tap tells the listener; the colour, alignment
 * and font buttons step through their choices.
 */
public class TextStyleSelectView extends LinearLayout implements View.OnClickListener {

    public interface TextStyleListener {
        void onTextEditDone();

        void onFontSizeBigger();

        void onFontSizeSmaller();

        void onFontColor(int color);

        void onOutlineColor(int color);

        void onFontBold(boolean bold);

        void onFontItalic(boolean italic);

        void onFont(String fontName);

        void onAlign(String align);
    }

    private static final String[] ALIGNS = {"start", "center", "end"};
    private static final String[] ALIGN_LABELS = {"\u21e4", "\u2194", "\u21e5"};
    private static final String[] FONTS = {"sans-serif", "serif", "monospace"};

    private final TextView boldButton;
    private final TextView italicButton;
    private final TextView smallerButton;
    private final TextView biggerButton;
    private final TextView alignButton;
    private final TextView fontColorButton;
    private final TextView outlineColorButton;
    private final TextView fontButton;
    private final TextView doneButton;
    private TextStyleListener listener;
    private int alignIndex;
    private int fontIndex;
    private int fontColor = ColorPenPanel.MXCOLORS[0];
    private int outlineColor = Color.WHITE;

    public TextStyleSelectView(Context context) {
        this(context, null);
    }

    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.LTGRAY);
        boldButton = addButton("B");
        boldButton.setTypeface(Typeface.DEFAULT_BOLD);
        italicButton = addButton("I");
        italicButton.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        smallerButton = addButton("A-");
        biggerButton = addButton("A+");
        alignButton = addButton(ALIGN_LABELS[0]);
        fontColorButton = addButton("A");
        outlineColorButton = addButton("A");
        fontButton = addButton("Aa");
        doneButton = addButton(context.getString(R.string.Done));
        setFontColor(fontColor);
        setOutlineColor(outlineColor);
    }

    private TextView addButton(String label) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextColor(Color.BLACK);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    public void setBold(boolean bold) {
        boldButton.setSelected(bold);
        boldButton.setBackgroundColor(bold ? Color.GRAY : Color.TRANSPARENT);
    }

    public void setItalic(boolean italic) {
        italicButton.setSelected(italic);
        italicButton.setBackgroundColor(italic ? Color.GRAY : Color.TRANSPARENT);
    }

    /** Shows the alignment "start", "center" or "end"; any other value shows "start". */
    public void setAlign(String align) {
        alignIndex = Math.max(0, indexOf(ALIGNS, align));
        alignButton.setText(ALIGN_LABELS[alignIndex]);
    }

    /** A null colour keeps the one shown. */
    public void setFontColor(Integer color) {
        if (color != null) {
            fontColor = color;
            fontColorButton.setTextColor(color);
        }
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        outlineColorButton.setTextColor(fontColor);
        outlineColorButton.setBackgroundColor(color);
    }

    public void setFontName(String fontName) {
        fontIndex = Math.max(0, indexOf(FONTS, fontName));
        fontButton.setTypeface(Typeface.create(FONTS[fontIndex], Typeface.NORMAL));
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    private static int nextColor(int color) {
        int[] colors = ColorPenPanel.MXCOLORS;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                return colors[(i + 1) % colors.length];
            }
        }
        return colors[0];
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == boldButton) {
            setBold(!boldButton.isSelected());
            listener.onFontBold(boldButton.isSelected());
        } else if (v == italicButton) {
            setItalic(!italicButton.isSelected());
            listener.onFontItalic(italicButton.isSelected());
        } else if (v == smallerButton) {
            listener.onFontSizeSmaller();
        } else if (v == biggerButton) {
            listener.onFontSizeBigger();
        } else if (v == alignButton) {
            setAlign(ALIGNS[(alignIndex + 1) % ALIGNS.length]);
            listener.onAlign(ALIGNS[alignIndex]);
        } else if (v == fontColorButton) {
            setFontColor(nextColor(fontColor));
            setOutlineColor(outlineColor);
            listener.onFontColor(fontColor);
        } else if (v == outlineColorButton) {
            setOutlineColor(nextColor(outlineColor));
            listener.onOutlineColor(outlineColor);
        } else if (v == fontButton) {
            setFontName(FONTS[(fontIndex + 1) % FONTS.length]);
            listener.onFont(FONTS[fontIndex]);
        } else if (v == doneButton) {
            listener.onTextEditDone();
        }
    }
}
