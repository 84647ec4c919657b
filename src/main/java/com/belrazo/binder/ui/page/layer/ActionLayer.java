/*
 * Frame layout that inflates its own overlay layout and exposes the progress bar found in it, so
 * callers can show, hide and update progress.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.core.R;

public class ActionLayer extends FrameLayout {

    private ProgressBar progressBar;

    public ActionLayer(Context context) {
        super(context);
        initView();
    }

    /**
     * Every constructor calls this, so progressBar is set before any public method can use it.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_layer, this);
        progressBar = (ProgressBar) super.findViewById(R.id.progress);
    }


    public void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, so showing it again does not shift other
        // views.
        progressBar.setVisibility(View.INVISIBLE);
    }


    public void setProgress(int value, int max) {
        // Max is set before the value so the value is checked against the new range; 150 of 200
        // would otherwise be cut to an old max of 100.
        progressBar.setMax(max);
        progressBar.setProgress(value);
    }

    public void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


}
