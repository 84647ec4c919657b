/*
 * Table cell whose title is an editable text field, built on AbsUITableCellView's accessory
 * handling. The field is exposed so callers can read input or attach their own handlers.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.EditText;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIEditTableCellView extends AbsUITableCellView {

    private EditText titleView;

    public UIEditTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_edit;
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public EditText getTitleView() {
        return this.titleView;
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();

        this.titleView = (EditText) this.findViewById(R.id.title);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabling the field also stops it from taking input.
        titleView.setEnabled(enabled);
    }

    public void setHint(String hint) {
        this.titleView.setHint(hint);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * The hint shows only while the field is empty.
     */
    public void setHint(int resid) {
        this.titleView.setHint(resid);
    }

    public void setTitle(int resid) {
        this.titleView.setText(resid);
    }
}
