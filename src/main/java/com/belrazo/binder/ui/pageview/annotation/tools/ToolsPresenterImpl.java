/*
 * Links the tools view to a ToolsInteractorImpl: initialize creates and prepares the interactor,
 * onViewCreate loads entries and pushes them to the view, save forwards the selection, and
 * onViewDestroy drops the view.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import java.util.List;

public class ToolsPresenterImpl implements ToolsPresenter {

    private static final String LOG_TAG = "ToolsPresenterImpl";

    private ToolsView view;
    private ToolsInteractor interactor;

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void save(List<ToolEntry> tools) {
        if (interactor != null) {
            interactor.save(tools);
        }
    }

    @Override
    public void initialize(Context arg) {
        interactor = new ToolsInteractorImpl();
        interactor.initialize(arg);
    }

    @Override
    public void onViewCreate(ToolsView view) {
        this.view = view;
        // initialize must have run first, since the interactor is null until then.
        List<ToolEntry> tools = interactor.load();
        this.view.setListItems(tools);
    }
}
