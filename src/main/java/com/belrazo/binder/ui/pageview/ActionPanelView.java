package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.List;

/**
 * View side of the action panel; receives the active tools to display.
 */
public interface ActionPanelView extends MvpView {
    /**
     * Set the active tools to the action panel.
     *
     * @param list - list of {@link ToolEntry}
     */
    void setActiveTools(List<ToolEntry> list);
}
