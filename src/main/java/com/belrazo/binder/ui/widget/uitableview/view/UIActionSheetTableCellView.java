/*
 * Action-sheet row that inflates its own layout and shows a single title. It extends
 * UITableItemView directly, so it has no accessory image and no cell-click forwarding.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIActionSheetTableCellView extends UITableItemView {

    private TextView titleView;

    public UIActionSheetTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.action_sheet_table_cell;
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    @Override
    protected void initChildViews() {
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The title follows the row's enabled state so that its text reflects it.
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitle(int resid) {
        this.titleView.setText(resid);
    }
}
