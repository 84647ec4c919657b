package com.evrizo.mobile.android.generated.callback;

import android.view.View;

/**
 * A click listener that a binding creates for each clickable view: it hands the click on to the
 * binding with the number of the view it was made for.
 */
public final class ClickListener implements View.OnClickListener {
    private final ClickHandler handler;
    private final int sourceId;

    public ClickListener(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(sourceId, view);
    }

    public interface ClickHandler {
        void onClick(int sourceId, View view);
    }
}
