/*
 * Adds to the view-and-Context presenter contract a save call for the chosen entries.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface ToolsPresenter extends MvpPresenter<ToolsView, Context> {
    void save(List<ToolEntry> tools);
}
