package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * A header or cell of a UITableView: inflates its layout into itself, then looks up its views,
 * and paints its background in a normal and a pressed colour.
 */
public abstract class UITableItemView extends FrameLayout {

    protected IndexPath indexPath;
    protected int colorLineDefault = Color.WHITE;
    protected int colorLinePressed = Color.LTGRAY;
    protected UITableViewInternalAccessoryListener internalAccessoryListener;

    public UITableItemView(Context context, IndexPath indexPath) {
        super(context);
        this.indexPath = indexPath;
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initChildViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initChildViews();

    public IndexPath getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    public void setBackgroundColor(int colorDefault, int colorPressed) {
        colorLineDefault = colorDefault;
        colorLinePressed = colorPressed;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorPressed));
        background.addState(new int[]{}, new ColorDrawable(colorDefault));
        setBackground(background);
    }

    public void setDefaultBackgroundColor() {
        setBackgroundColor(Color.WHITE, Color.LTGRAY);
    }

    public void setInternalAccessoryListener(UITableViewInternalAccessoryListener listener) {
        internalAccessoryListener = listener;
    }
}
