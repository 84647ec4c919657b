/*
 * Table cell with a left icon, a title and an optional subtitle, built on AbsUITableCellView's
 * accessory handling. Callers can also change the text size of the title and the subtitle. An
 * empty subtitle or id 0 removes the subtitle from the layout.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIIconTextTableCellView extends AbsUITableCellView {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    public UIIconTextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_icon_text;
    }

    public String getSubtitle() {
        return this.subtitleView.getText().toString();
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Only the title follows the state. The icon and the subtitle keep theirs.
        titleView.setEnabled(enabled);
    }

    public void setIcon(int resId) {
        // Sets the resource as given. Unlike the subtitle setters, there is no id 0 check that
        // hides the icon.
        this.iconView.setImageResource(resId);
    }

    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    /**
     * The one-argument setTextSize treats the size as scaled pixels (sp).
     */
    public void setSubtitleTextSize(float size) {
        this.subtitleView.setTextSize(size);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitleTextSize(float size) {
        this.titleView.setTextSize(size);
    }

    public void setTitle(int resid) {
        this.titleView.setText(resid);
    }

    public void setSubtitle(int resid) {
        // Id 0 hides the subtitle, as an empty string does in the other overload.
        if (resid == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(resid);
        }
    }
}
