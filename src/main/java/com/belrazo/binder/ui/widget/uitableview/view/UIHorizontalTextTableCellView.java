/*
 * Table cell with a title, a subtitle and a description, built on AbsUITableCellView's accessory
 * and click handling. Subtitle and description hide on empty text so they take no room. The title
 * always stays visible.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIHorizontalTextTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private TextView subtitleView;
    private TextView descriptionView;

    public UIHorizontalTextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text_horizontal;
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
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        descriptionView = (TextView) findViewById(R.id.description);
    }

    public void setDescription(String description) {
        // Null or empty text hides the description. Non-empty text shows it again.
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // All three texts follow the state, unlike cells such as UIIconTextTableCellView that
        // switch only the title.
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        descriptionView.setEnabled(enabled);
    }

    public void setSubtitle(String subtitle) {
        // GONE removes the subtitle's space from the row.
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

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        this.titleView.setTextColor(color);
    }

    public void setTitle(int resid) {
        this.titleView.setText(resid);
    }

    public void setSubtitle(int resid) {
        // Id 0 hides the subtitle, matching the empty case of the String overload.
        if (resid == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(resid);
        }
    }
}
