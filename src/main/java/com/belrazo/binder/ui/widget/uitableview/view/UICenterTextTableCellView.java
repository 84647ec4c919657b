/*
 * Table cell that shows a title and an optional subtitle, built on the accessory and click
 * handling of AbsUITableCellView. Empty subtitle text or id 0 hides the subtitle. The title
 * setters always leave the title visible.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UICenterTextTableCellView extends AbsUITableCellView {

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;

    public UICenterTextTableCellView(Context context,IndexPath indexPath) {
        super(context,indexPath) ;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_center_text;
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
        imageView = (ImageView) findViewById(R.id.image_view);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the title follows the enabled state. The subtitle and the image keep theirs.
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }

    public void setSubtitle(String subtitle) {
        // GONE removes the subtitle's space from the layout. A later non-empty value makes it
        // visible again.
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
        // Id 0 means no subtitle and hides it, like empty text in the String overload.
        if (resid == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(resid);
        }
    }

    private void setImageViewRes(int resId) {
        if (resId == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
        }
    }
}
