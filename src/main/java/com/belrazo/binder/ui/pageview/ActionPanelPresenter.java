package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.List;

/**
 * Presenter for the action panel; initialized with a Context and supplies the annotation tool
 * list.
 */
public interface ActionPanelPresenter extends MvpPresenter<ActionPanelView, Context> {
    /**
     * Get the active tools from storage.
     *
     * @return list of tool entries.
     */
    List<ToolEntry> getActiveTools();

}
