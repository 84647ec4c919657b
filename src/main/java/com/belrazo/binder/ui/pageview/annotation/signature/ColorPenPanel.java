/*
 * Builds a vertical panel with one horizontal row: a label and a seek bar that picks a pen size
 * from 1 to 20. Changes are reported through an OnPanelListener. Each of the three constructors
 * calls initView, which builds the row and then adds it with vertical margins. The seek bar's
 * progress runs from 0 to 19 and gets one added before it is reported; setStrokeWidth subtracts
 * one going the other way. Callers therefore attach a listener and push an initial width after
 * construction. Color clicks arrive in onClick, which deselects the eight color button fields and
 * reports the fill color of the clicked button.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class ColorPenPanel extends LinearLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Eight fully opaque ARGB colors (high byte 0xff); SignatureFragment takes the first entry as
     * its default stroke color.
     */
    public static final int MXCOLORS[] = new int[]{
            0xff202020,
            0xff333366,
            0xffff0000,
            0xff0066de,
            0xffff9900,
            0xff00CC00,
            0xffffff00,
            0xff8b00ff,
    };
    private ColorRoundButton colorButton1;
    private ColorRoundButton colorButton2;
    private ColorRoundButton colorButton3;
    private ColorRoundButton colorButton4;
    private ColorRoundButton colorButton5;
    private ColorRoundButton colorButton6;
    private ColorRoundButton colorButton7;
    private ColorRoundButton colorButton8;
    private TextView penSizeLabel;
    private SeekBar penSizeBar;

    /**
     * Holds the label and seek bar; createViews builds it and initView adds it to this panel.
     */
    LinearLayout penSizeLayout;

    /**
     * Null until setOnPanelListener is called, and every callback site checks for null before
     * using it.
     */
    private OnPanelListener listener;

    public ColorPenPanel(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        createViews();
        // penSizeLayout exists only after createViews, so createViews has to run before this
        // addView.
        addView(penSizeLayout);
        LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, 20 above and 20 below the row, with no density scaling.
        lparams.setMargins(0, 20, 0, 20);
        penSizeLayout.setLayoutParams(lparams);
    }

    private void createViews() {
        // Raw pixel gap placed on both sides of the label.
        int margin = 20;

        // pen size row
        penSizeLayout = new LinearLayout(getContext());
        penSizeLayout.setOrientation(LinearLayout.HORIZONTAL);

        penSizeLabel = new TextView(getContext());
        // Initial text only; onProgressChanged and setStrokeWidth replace it with the formatted
        // Pen_Size string.
        penSizeLabel.setText("Pen Size:");
        penSizeLayout.addView(penSizeLabel);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.setMargins(margin, 0, margin, 0);
        penSizeLabel.setLayoutParams(lp);

        penSizeBar = new SeekBar(getContext());
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        penSizeBar.setLayoutParams(lp);
        // The panel handles the seek bar's callbacks itself, so size changes flow through
        // onProgressChanged.
        penSizeBar.setOnSeekBarChangeListener(this);
        penSizeLayout.addView(penSizeBar);

        // Progress covers 0 to 19 inclusive; with the one-step shift in onProgressChanged,
        // reported sizes are 1 to 20.
        penSizeBar.setMax(19);
    }

    public void setSelectedColor(int color) {
    }

    @Override
    public void onClick(View view) {
        // Every color field is cleared first, so at most one button ends up selected.
        colorButton1.setSelected(false);
        colorButton2.setSelected(false);
        colorButton3.setSelected(false);
        colorButton4.setSelected(false);
        colorButton5.setSelected(false);
        colorButton6.setSelected(false);
        colorButton7.setSelected(false);
        colorButton8.setSelected(false);
        // Reporting the color and reselecting the clicked button both happen only when a listener
        // is set; with no listener every button stays deselected.
        if (listener != null) {
            // The cast requires that this listener is attached only to ColorRoundButton views.
            ColorRoundButton v = (ColorRoundButton) view;
            listener.onColorChanged(v.getFilledColor());
            v.setSelected(true);
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user reach the listener, so setProgress from setStrokeWidth does not
        // echo back to the caller; for example, a drag to progress 5 reports size 6.
        if (listener != null && fromUser) {
            listener.onPenSizeChanged(progress + 1);
        }
        if (penSizeLabel != null) {
            // The label refreshes for every progress change, user-driven or programmatic, showing
            // progress plus one.
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, (progress + 1)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setOnPanelListener(OnPanelListener l) {
        // Replaces any earlier listener; passing null stops size and color events.
        listener = l;
    }

    /**
     * Takes a pen size and writes it to progress shifted down by one, so a width of 12 sets
     * progress 11 and a drag from there reports 12. The label shows the given value unshifted.
     */
    public void setStrokeWidth(int strokeWidth) {
        if (penSizeBar != null) {
            // SeekBar clamps progress to 0..19, so a width of 0 sets progress 0 and a width of 25
            // sets 19, while the label still shows the value that was passed in.
            penSizeBar.setProgress(strokeWidth - 1);
        }
        if (penSizeLabel != null) {
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, (strokeWidth)));
        }
    }

    /**
     * onPenSizeChanged receives sizes 1 to 20 from user drags; onColorChanged receives the fill
     * color of a clicked ColorRoundButton.
     */
    public interface OnPanelListener {

        void onPenSizeChanged(int newValue);

        void onColorChanged(int newColor);
    }

    public ColorPenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorPenPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
}
