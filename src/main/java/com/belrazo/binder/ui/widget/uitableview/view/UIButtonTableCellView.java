/*
 * Table cell with a title, an optional subtitle and an optional right-hand button, built on the
 * accessory handling of AbsUITableCellView. Callers style the button and attach its click listener
 * directly, and the button handles its own taps. Empty text or resource id 0 hides the subtitle or
 * the button, so it takes no space.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIButtonTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private TextView subtitleView;
    private Button rightButton;

    public UIButtonTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_button;
    }

    public String getSubtitle() {
        return this.subtitleView.getText().toString();
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    @Override
    protected void initChildViews() {
        // Keeps the base setup of the accessory and its enlarged tap area before fetching this
        // layout's views.
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        rightButton = (Button) findViewById(R.id.right_button);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the title and the button follow the cell's state. The subtitle keeps its own.
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }

    public void setRightButtonBackground(int resid) {
        this.rightButton.setBackgroundResource(resid);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        this.rightButton.setOnClickListener(listener);
    }

    public void setRightButtonText(String text) {
        // Null or empty text hides the button. Any non-empty text shows it again, so a hidden
        // button comes back when the cell is rebound.
        if (TextUtils.isEmpty(text)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(text);
        }
    }

    public void setRightButtonTextColor(int color) {
        this.rightButton.setTextColor(color);
    }

    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitleTextColor(int color) {
        this.subtitleView.setTextColor(color);
    }

    /**
     * Unlike the subtitle, the title stays visible even for empty text.
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        this.titleView.setTextColor(color);
    }

    public void setTitle(int resid) {
        this.titleView.setText(resid);
    }

    public void setRightButtonText(int resid) {
        // Id 0 counts as no text and hides the button, matching the empty case of the String
        // overload.
        if (resid == 0) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(resid);
        }
    }

    public void setSubtitle(int resid) {
        if (resid == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(resid);
        }
    }
}
