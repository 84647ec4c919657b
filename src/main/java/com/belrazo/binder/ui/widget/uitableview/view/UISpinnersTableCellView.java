/*
 * Table cell with a title and two drop-down spinners whose choices come from string-array
 * resources passed by id. Each value setter builds a new adapter from its array, or hides the
 * spinner when the id is 0. Selections are read back as positions, not as values.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UISpinnersTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private Spinner primarySpinner;
    private Spinner secondarySpinner;

    public UISpinnersTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_spinners;
    }

    public int getPrimarySelectedPosition() {
        // Returns the index within the array, or AdapterView.INVALID_POSITION (-1) when nothing is
        // selected.
        return primarySpinner.getSelectedItemPosition();
    }

    public int getSecondarySelectedPosition() {
        return secondarySpinner.getSelectedItemPosition();
    }

    public String getTitle() {
        return (this.titleView).getText().toString();
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        primarySpinner = (Spinner) findViewById(R.id.sp_primary);
        secondarySpinner = (Spinner) findViewById(R.id.sp_secondary);
    }

    /**
     * The secondary index is duration divided by 15 with integer division. For example, 45 selects
     * position 3, and 50 also selects 3 because the remainder is dropped. The primary position is
     * used as given.
     */
    public void setDuration(int primaryPosition, int duration) {
        if (primarySpinner != null) {
            primarySpinner.setSelection(primaryPosition);
        }
        if (secondarySpinner != null) {
            secondarySpinner.setSelection(duration / 15);
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        // Both spinners are disabled along with the title, so neither can open while the cell is
        // disabled.
        primarySpinner.setEnabled(enabled);
        secondarySpinner.setEnabled(enabled);

    }

    public void setPrimaryValue(int resId) {
        if (resId == 0) {
            primarySpinner.setVisibility(View.GONE);
            return;
        }
        primarySpinner.setVisibility(View.VISIBLE);
        // createFromResource reads a string array. simple_spinner_item renders the closed spinner,
        // and the drop-down layout is set next.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                resId, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        primarySpinner.setAdapter(adapter);
    }

    public void setSecondaryValue(int resId) {
        if (resId == 0) {
            secondarySpinner.setVisibility(View.GONE);
            return;
        }
        secondarySpinner.setVisibility(View.VISIBLE);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getContext(),
                resId, android.R.layout.simple_spinner_item);

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondarySpinner.setAdapter(adapter2);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitle(int resid) {
        this.titleView.setText(resid);
    }
}
