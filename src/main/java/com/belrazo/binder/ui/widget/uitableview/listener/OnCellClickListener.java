package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

public interface OnCellClickListener {
    void onCellClick(View view, IndexPath indexPath);
}
